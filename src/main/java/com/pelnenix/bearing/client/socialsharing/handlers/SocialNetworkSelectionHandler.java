/*
 * Collects the names of selected social networks in insertion order, skipping duplicates.
 */
package com.pelnenix.bearing.client.socialsharing.handlers;

import java.util.ArrayList;
import java.util.List;

public class SocialNetworkSelectionHandler {

	private List<String> socialNetworksSelected = new ArrayList<>();

	public void addNetwork(String network) {
		if(!socialNetworksSelected.contains(network)){
			socialNetworksSelected.add(network);	
		}
	}
	
	/**
	 * Returns the backing list itself, so changes made through it affect this handler.
	 */
	public List<String> getEnabledSocialNetworks() {
		return socialNetworksSelected;
	}

	@Override
	public String toString() {
		return "social networks selected : " + socialNetworksSelected;
	}

}
