/*
 * Result callback that receives a BaseResult; AuthManager passes AuthResult objects.
 */
package com.qihoo.login;

import com.qihoo.m.model.BaseResult;

public interface Callback {

	void onResult(BaseResult result);

}
