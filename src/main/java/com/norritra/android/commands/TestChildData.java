/*
 * Nested list element for TestData, whose item field starts as "item".
 */
package com.norritra.android.commands;

class TestChildData {
    public String item = "item";
}
