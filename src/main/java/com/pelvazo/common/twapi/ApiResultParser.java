/*
 * Parses a top-level API response into an ApiResult. The root's attributes set the success flag.
 * An error child element, handled by ErrorStartListener and ErrorTextListener, marks the result as
 * failed and fills in its code and message. getResultData unwraps the typed payload.
 */
package com.pelvazo.common.twapi;

import android.sax.Element;

import org.xml.sax.Attributes;

/**
 * Represents a top level response.
 */
public abstract class ApiResultParser<T> extends XmlResponseParser<ApiResult<T>> {

    public final T getResultData() {
        return getResult().getData();
    }

    @Override
    protected void onAttributes(Attributes attrs) {
        int indexOfAttr = attrs.getIndex("success");
        // getIndex returns -1 when the attribute is absent. When it is present, any value other
        // than "true" in any letter case counts as failure, so "1" means failure.
        if (-1 < indexOfAttr) {
            getResult().success = "true".equalsIgnoreCase(attrs.getValue("success"));
        }
        else {
            // If the success attribute is missing treat request as success.
            getResult().success = true;
        }
    }

    @Override
    public void bindElement(Element root) {
        super.bindElement(root);
        Element errorElement = root.getChild("error");
        errorElement.setStartElementListener(new ErrorStartListener(this));
        errorElement.setEndTextElementListener(new ErrorTextListener(this));
    }

}
