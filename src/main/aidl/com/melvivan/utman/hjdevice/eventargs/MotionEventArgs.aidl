package com.melvivan.utman.hjdevice.eventargs;

parcelable MotionEventArgs;
