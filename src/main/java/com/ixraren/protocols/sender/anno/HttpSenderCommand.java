package com.ixraren.protocols.sender.anno;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Sender接口方法的请求描述，由HttpSenderProxy读取
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface HttpSenderCommand {

    /** 域名 */
    String url();

    /** 路径，可含{key}占位符 */
    String url_br() default "";

    String method() default "GET";

    String contentType() default "";

    /** 响应解析成的类型 */
    Class responseBean() default String.class;

    boolean isList() default false;

    boolean shouldCache() default false;

    boolean addExtraParam() default false;

    /** 只解析响应的data字段 */
    boolean parseDataField() default false;
}
