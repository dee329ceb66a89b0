/*
 * Fills TutorialActivity.pkgName from the "tutorial_pkg" string extra of the activity's intent
 * when ARouter injection runs; a missing extra leaves pkgName null.
 */
package com.melvivan.utman.ui.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class TutorialActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    TutorialActivity substitute = (TutorialActivity)target;
    substitute.pkgName = substitute.getIntent().getStringExtra("tutorial_pkg");
  }
}
