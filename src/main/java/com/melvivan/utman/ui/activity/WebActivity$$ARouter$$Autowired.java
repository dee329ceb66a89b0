/*
 * Generated ARouter injector that, on inject, casts the target to WebActivity and copies its
 * intent's string extras into mTitle and mUrl.
 */
package com.melvivan.utman.ui.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class WebActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    WebActivity substitute = (WebActivity)target;
    // Either field becomes null when its extra is absent.
    substitute.mTitle = substitute.getIntent().getStringExtra("web_extra_title");
    substitute.mUrl = substitute.getIntent().getStringExtra("web_extra_url");
  }
}
