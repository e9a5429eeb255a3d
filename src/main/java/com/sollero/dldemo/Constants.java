package com.sollero.dldemo;

/**
 * 常量
 */
public class Constants {
	// 服务接口地址
	public static final String APIURL = "https://service.example/tools/mobile_service.ashx";
}
