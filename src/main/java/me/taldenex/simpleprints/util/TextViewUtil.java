package me.taldenex.simpleprints.util;

import android.text.Layout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TextViewUtil {

    /**
     * The text of each line as laid out on screen. Before layout the text is split at its line
     * breaks instead.
     */
    public static List<CharSequence> getLines(TextView textView) {
        CharSequence text = textView.getText();
        Layout layout = textView.getLayout();
        if (layout == null) {
            return new ArrayList<CharSequence>(Arrays.asList(text.toString().split("\n", -1)));
        }
        List<CharSequence> lines = new ArrayList<>();
        for (int i = 0; i < layout.getLineCount(); i++) {
            lines.add(text.subSequence(layout.getLineStart(i), layout.getLineEnd(i)));
        }
        return lines;
    }
}
