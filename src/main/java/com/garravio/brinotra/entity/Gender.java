/*
 * Holds the two integer codes used for gender.
 */
package com.garravio.brinotra.entity;

/**
 * 性别（服务端 g 字段）
 */
public class Gender {
	public static final int Man = 1;
	public static final int Woman = 2;
}
