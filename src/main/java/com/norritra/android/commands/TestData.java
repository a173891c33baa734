/*
 * Sample payload that NativeAOSSample reads from a unityEvent parameter, with primitive, string
 * and list fields.
 */
package com.norritra.android.commands;

import java.util.List;

class TestData {
    public int intType;
    public long longType;

    public boolean boolType;

    public String stringType;
    public List<String> stringList;

    public List<TestChildData> childList;
}
