package com.norritra.android.commands;

/**
 * Font analysis helper; NativeFont creates it before scanning, and the reading itself is done by
 * font.FontFileReader.
 */
class TTFAnalyzer {
}
