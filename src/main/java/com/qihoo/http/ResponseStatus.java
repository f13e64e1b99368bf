package com.qihoo.http;

public enum ResponseStatus {
	HTTPRESPONE_OK,		//	请求成功并返回
	HTTPRESPONE_FAILURE,//	返回的状态码不是200
	HTTPRESPONE_TIMEOUT,//	请求超时
	HTTPRESPONE_UNKNOWN	//	未知错误
}
