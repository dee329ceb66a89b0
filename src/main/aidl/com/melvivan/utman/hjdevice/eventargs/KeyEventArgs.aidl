package com.melvivan.utman.hjdevice.eventargs;

parcelable KeyEventArgs;
