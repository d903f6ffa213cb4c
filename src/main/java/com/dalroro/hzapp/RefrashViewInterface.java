/*
 * Callback taking an int action code and varargs for refreshing views.
 */
package com.dalroro.hzapp;

public interface RefrashViewInterface
{
    public void onRefrash(int action, Object... obj);
}
