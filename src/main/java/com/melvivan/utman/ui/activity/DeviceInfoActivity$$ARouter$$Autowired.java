/*
 * Copies the EXTRA_SHOW_INTERVAL_GUIDE boolean extra into a DeviceInfoActivity's showIntervalGuide
 * field when ARouter injects it.
 */
package com.melvivan.utman.ui.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class DeviceInfoActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    DeviceInfoActivity substitute = (DeviceInfoActivity)target;
    // The field's current value is the default, so a missing extra leaves it unchanged.
    substitute.showIntervalGuide = substitute.getIntent().getBooleanExtra("EXTRA_SHOW_INTERVAL_GUIDE", substitute.showIntervalGuide);
  }
}
