// Stand-in for Google Tag Manager (com.google.android.gms.tagmanager): the app only stores and returns holders.
package com.google.android.gms.tagmanager;

public interface ContainerHolder {
}
