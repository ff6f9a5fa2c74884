/*
 * Plain holder of a name, flag and age, printed as {name:a,result:true,age:3}.
 */
package com.chinamobile.mcloud.sdk.main.data;

import android.support.annotation.NonNull;

public class JsonTestBean {

    public String name;
    public boolean result;
    public int age;

    @Override
    @NonNull
    public String toString() {
        return '{' + "name:" + name + ",result:" + result + ",age:" + age + '}';
    }
}
