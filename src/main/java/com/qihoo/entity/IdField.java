package com.qihoo.entity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用于作为实体的唯一标识字段
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
@interface IdField {

}
