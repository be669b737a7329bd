/*
 * Empty superclass for the data entities, adding no fields of its own.
 */
package com.framework.base;

import java.io.Serializable;

/**
 * 实体基类，实体可放进 Intent 传递
 */
public class BaseEnitity implements Serializable {

	/**
	 * Fixed version id; changing it stops previously serialized instances from being read back.
	 */
	private static final long serialVersionUID = 1L;
}
