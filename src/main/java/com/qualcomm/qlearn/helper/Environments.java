/*
 * Holds a fixed table of base URLs for dev, stage and prod in a lazily created singleton. It picks
 * the entry named by serviceEnvironment in EPUserDefaults. The chosen entry is cached on first
 * lookup, so a change of the stored environment takes effect only after reset().
 */
package com.qualcomm.qlearn.helper;

import java.util.HashMap;
import java.util.Map;

public class Environments {

	public class Environment {
		String eecBaseUrl;
		String analyticsBaseUrl;
	}
	
	Environment currentEnv;
	Map<String, Environment> environmentList;
	private static Environments instance;
	
	/**
	 * Get the Singleton instance.
	 */
	public static Environments getInstance() {
		if (instance == null) instance = new Environments();
		return instance;
	}
	
	/**
	 * Get the Environment from storage. Return null if not found.
	 */
	public Environment currentEnvironment() {
		// A lookup that found nothing leaves currentEnv null, so an unknown name is looked up
		// again on each call.
		if (currentEnv == null) {
			// With nothing stored, EPUserDefaults returns its factory default "prod".
			final String serviceEnv = EPUserDefaults.getString("serviceEnvironment");
			currentEnv = environmentList.get(serviceEnv);
		}
		return currentEnv;
	}
	
	/**
	 * Resets the Environment by pulling from storage.
	 */
	public void reset() {
		final String serviceEnv = EPUserDefaults.getString("serviceEnvironment");
		currentEnv = environmentList.get(serviceEnv);
	}
	
	public String getEecBaseUrl() {
		final Environment env = currentEnvironment();
		// A name without a table entry, such as "local", yields an empty string rather than null.
		return env == null ? "" : env.eecBaseUrl;
	}
	
	public String getAnalyticsBaseUrl() {
		final Environment env = currentEnvironment();
		return env == null ? "" : env.analyticsBaseUrl;
	}
	
	private Environments() {
		Environment toAdd;
		environmentList = new HashMap<String, Environment>();
		
	    // Dev
		toAdd = new Environment();
	    toAdd.eecBaseUrl = "https://eec.dev.service.example";
	    toAdd.analyticsBaseUrl = "http://eec.dev.service.example";
	    environmentList.put("dev", toAdd);
	    
	    // Stage
	    toAdd = new Environment();
	    toAdd.eecBaseUrl = "https://eec.stage.eduservice.example";
	    toAdd.analyticsBaseUrl = "https://eec.stage.eduservice.example";
	    environmentList.put("stage", toAdd);
	    
	    // Prod
	    toAdd = new Environment();
	    toAdd.eecBaseUrl = "https://eec.eduservice.example";
	    toAdd.analyticsBaseUrl = "https://eec.eduservice.example";
	    environmentList.put("prod", toAdd);
	}
}
