/*
 * Wraps the traffic module. Each method looks the module up again by the name "traffic" through
 * the v2 ModuleManager and delegates a single call to ITrafficApi, returning its result unchanged.
 * No state is held between calls.
 */
package com.iqiyi.webcontainer.utils;

import org.velreren.video.module.api.traffic.ITrafficApi;
import org.velreren.video.module.v2.ModuleManager;

public class WebTrafficClientModuleHelper {
	private static final String TAG = "ClientTrafficModuleHelper";

	public static boolean isMobileFlowAvailable() {
		ITrafficApi client = ModuleManager.getModule("traffic", ITrafficApi.class);
		boolean isValidate = client.isTrafficStatusValid();

		return isValidate;
	}

	public static String getOperator() {
		ITrafficApi client = ModuleManager.getModule("traffic", ITrafficApi.class);
		String operator = client.getOperator();
		return operator;
	}

	/**
	 * The ptid is passed straight to buildJsModuleData, and the JSON it returns goes back to the
	 * caller unchanged.
	 */
	public static String generateTrafficOrderPageJson(String ptid){
		ITrafficApi trafficClient = ModuleManager.getModule("traffic", ITrafficApi.class);
		return trafficClient.buildJsModuleData(ptid);
	}

	public static void parseTrafficOrderPageResultJson(String result){
		ITrafficApi trafficClient = ModuleManager.getModule("traffic", ITrafficApi.class);
		trafficClient.parseTrafficMeal(result);
	}
}
