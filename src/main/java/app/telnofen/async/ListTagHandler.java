/*
 * A shared Html.TagHandler that turns list markup into plain text: each opening li appends a
 * newline and a bullet, and each closing ul appends a newline, while every other tag is ignored.
 * When the parser passes these tags here, a list with items A and B becomes newline, bullet, A,
 * newline, bullet, B, newline.
 */
package app.telnofen.async;

import android.text.Editable;
import android.text.Html;

import kotlin.jvm.internal.Intrinsics;

import org.xml.sax.XMLReader;

public final class ListTagHandler implements Html.TagHandler {
    public static final ListTagHandler INSTANCE = new ListTagHandler();

    @Override
    public final void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (Intrinsics.areEqual(tag, "ul") && !opening) {
            output.append("\n");
        }

        if (Intrinsics.areEqual(tag, "li") && opening) {
            output.append("\n\u2022 ");
        }

    }
}
