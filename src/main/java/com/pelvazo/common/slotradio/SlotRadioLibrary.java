package com.pelvazo.common.slotradio;

import android.content.Context;

import java.io.File;

/**
 * Class that exposes calls to access the device's slot radio library.
 */
public class SlotRadioLibrary {
    
    public SlotRadioLibrary() {
    }

    public int getNumChannels(Context ctx) throws LibraryInvalidException {
        int count = SlotLibraryDataUtil.getNumberChannels(ctx);
        // An empty or unreadable channel table counts as an invalid library.
        if (count <= 0) throw new LibraryInvalidException();
        return count;
    }
    
    public SlotRadioChannel getChannel(Context ctx, int channel) throws LibraryInvalidException {
        SlotRadioChannel chan = SlotLibraryDataUtil.getChannel(ctx, channel);
        if (chan == null) throw new LibraryInvalidException();
        return chan;        
    }
    
    public SlotRadioChannel[] getAllChannels(Context ctx) throws LibraryInvalidException {
        SlotRadioChannel[] chans = SlotLibraryDataUtil.getAllChannels(ctx);
        // Null and zero-length results both mean the library needs repair.
        if (chans == null || chans.length <= 0) throw new LibraryInvalidException();
        return chans;
    }

    /**
     * Fetches the folder storing the album art for Slot Radio, creating it if needed.
     * The folder lives within internal storage.
     */
    public static File getAlbumArtFolder(Context ctx) {
        File f;
        // Packages whose name contains "standalone" use a fixed absolute path instead of their own
        // files directory.
        if (ctx.getPackageName().contains("standalone")) {
            f = new File("/data/data/com.pelvazo.slotradio/files/art/");
        } else {
            f = new File(ctx.getFilesDir(), "/art/");
        }
        // The mkdirs result is ignored, so the folder may still not exist on return.
        if (!f.exists()) f.mkdirs();
        return f;
    }
}
