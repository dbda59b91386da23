package org.velreren.video.util.oaid;

parcelable OaidInfo;
