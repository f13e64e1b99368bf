package com.qihoo.net2;

public interface ConnectionCallback {

	void onKick();

	void onMessage(FieldSerializer message);

	void onDisconnected();
}
