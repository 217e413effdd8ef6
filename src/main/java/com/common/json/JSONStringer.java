package com.common.json;

import java.io.StringWriter;

import org.json.JSONWriter;

/**
 * A JSONStringer instance provides a <code>toString</code> method for
 * "casual" use. 
 * JSONStringer instances are one-way ratcheting. After a JSON text has been
 * reliably extracted, a JSONStringer instance must be discarded.
 */
public class JSONStringer extends JSONWriter {
    /**
     * Make a fresh JSONStringer. It can be used to build one JSON text.
     */
    public JSONStringer() {
    	// The StringWriter holds the whole JSON text in memory; toString reads it back from there.
    	super(new StringWriter());
    }

    /**
     * Return the JSON text. This method is used to obtain the product of the
     * JSONStringer instance. It will return <code>null</code> if there was a
     * problem in the construction of the JSON text (and the mode is not 'd').
     * 
     * @return The JSON text.
     */
    public String toString() {
        // In JSONWriter, mode 'd' is reached only after the outermost array or object is closed.
        // Any other mode yields null.
        return this.mode == 'd' ? this.writer.toString() : null;
    }
}
