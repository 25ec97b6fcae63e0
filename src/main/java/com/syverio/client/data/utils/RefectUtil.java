package com.syverio.client.data.utils;

public class RefectUtil {

    /**
     * The value of a public static field, looked up by class and field name.
     */
    public static Object getStaticProperty(String className, String fieldName) throws Exception {
        return Class.forName(className).getField(fieldName).get(null);
    }
}
