package com.melvivan.utman.hjdevice;

parcelable HJDevice;
