/*
 * Base entity carrying a random UUID string identifier.
 */
package com.qihoo.entity;

import java.util.UUID;

/**
 * 基础实体类
 */
public class BaseEntity {
	@IdField
	String _id;

	/**
	 * Each call replaces the id with a new random UUID.
	 */
	synchronized void generateId() {
		_id = UUID.randomUUID().toString();
	}

	public String getId() {
		return _id;
	}
}
