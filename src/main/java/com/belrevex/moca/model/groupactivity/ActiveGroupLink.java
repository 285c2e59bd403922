/*
 * Holds a source id and a target id, with no accessors.
 */
package com.belrevex.moca.model.groupactivity;

public class ActiveGroupLink {
	private String sourceId;
	
	private String targetId;
}
