/*
 * Builds a ModuleResult from a "modules" document. The root's optional selectedIndex attribute is
 * read as the root opens. Each namespaced "module" child first clears the shared name, type,
 * action and extras fields; its "n", "t", "a" and "e/notifications" children fill them as they
 * close; the module's end turns them into a ModuleData appended to the result. The fields
 * therefore describe only the module currently open.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.Element;
import android.sax.ElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;

import com.pelvazo.common.Log;
import com.pelvazo.common.twapi.ApiResult;
import com.pelvazo.common.twapi.ApiXmlRootParser;
import com.pelvazo.common.twapi.model.ModuleData;
import com.pelvazo.common.twapi.model.ModuleResult;

import java.util.HashMap;

import org.xml.sax.Attributes;

/**
 * XML Parser for a list of modules.
 */
public class ModuleParser extends ApiXmlRootParser<ModuleResult> {

    /* Member */
    private String mName;
    private String mType;
    private String mAction;
    /**
     * Null unless the current module carries a notifications element, in which case it holds that
     * text under the key "notifications".
     */
    private HashMap<String, String> mExtras;

    public ModuleParser() {
        setRootElementName("modules");
    }

    @Override
    protected ApiResult<ModuleResult> createResultInstance() {
        return new ApiResult<ModuleResult>(new ModuleResult());
    }

    @Override
    protected void onRootElementStart(Attributes attributes) {
        // The superclass handling runs first, then selectedIndex is read.
        super.onRootElementStart(attributes);

        // Read the selectedIndex value
        int selectedIndexAttribute = attributes.getIndex("selectedIndex");
        // getIndex returns -1 when the attribute is absent, leaving the selected index untouched;
        // a non-numeric value is logged and likewise ignored.
        if (selectedIndexAttribute != -1) {
            try {
                String selectedIndexValue = attributes.getValue(selectedIndexAttribute);
                int selectedIndex = Integer.parseInt(selectedIndexValue);
                getResultData().setSelectedIndex(selectedIndex);
            } catch (Exception e) {
                Log.e("Error parsing selectedIndex", e);
            }
        }
    }

    @Override
    public void setRootChilds(RootElement root) {
        // We want to have each module separately
        Element module = root.getChild(getNamespace(), "module");
        module.setElementListener(new ElementListener() {
            @Override
            public void start(Attributes attributes) {
                // Clearing here stops a module without, say, an "a" child from inheriting the
                // previous module's action; children that are missing reach ModuleData as null.
                mName = null;
                mType = null;
                mAction = null;
                mExtras = null;
            }

            @Override
            public void end() {
                ModuleData moduleData = new ModuleData(mName, mType, mAction, mExtras);
                getResultData().addModule(moduleData);
            }
        });

        // Place parsers for the required information in the module
        Element name = module.getChild("n"); // name
        name.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                mName = body;
            }
        });

        Element type = module.getChild("t"); // type
        type.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                mType = body;
            }
        });

        Element action = module.getChild("a"); // action
        action.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                mAction = body;
            }
        });

        Element extras = module.getChild("e"); // extras
        Element notifications = extras.getChild("notifications");
        notifications.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // The map is created only for the first notifications value, and a repeated
                // notifications element in one module overwrites the earlier value.
                if (mExtras == null) {
                    mExtras = new HashMap<String, String>();
                }
                mExtras.put("notifications", body);
            }
        });
    }
}
