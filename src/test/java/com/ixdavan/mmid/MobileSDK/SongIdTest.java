/*
 * Runs song recognition against a fake microphone. A WAVE file written by the test is streamed
 * through Robolectric's ShadowAudioRecord source, GNOperations.recognizeMIDStreamFromMic reads it,
 * and a Listener collects the status changes and the final search result. recognizeFromMic wires
 * up the source, configures GNConfig and polls the main looper until a result arrives. The test
 * then checks the fingerprint and statuses for a loud tune and an error for near-silence.
 * clearMicrophone resets the static audio source after each test so that no later test reads this
 * file.
 */
package com.ixdavan.mmid.MobileSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAudioRecord;

/**
 * Song ID as the song ID screen starts it, GNOperations.recognizeMIDStreamFromMic, with the
 * microphone fed from a WAVE file that the test writes. The web services point at a closed port
 * of this machine, so the lookup runs as far as it runs locally.
 */
@RunWith(RobolectricTestRunner.class)
public class SongIdTest {

    /**
     * One object receives both progress and the result; statuses keeps the order of arrival, which
     * the test relies on when it checks the first entry.
     */
    private static class Listener implements GNSearchResultReady, GNOperationStatusChanged {
        final List<GNStatus> statuses = new ArrayList<GNStatus>();
        GNSearchResult result;

        @Override
        public void GNResultReady(GNSearchResult result) { this.result = result; }

        @Override
        public void GNStatusChanged(GNStatus status) { statuses.add(status); }
    }

    @After
    public void clearMicrophone() {
        ShadowAudioRecord.clearSource();
    }

    /** A 16-bit 8 kHz mono WAVE file: a tune of half-second notes over a little noise. */
    private static File writeTune(float amplitude) throws IOException {
        // The file has a fixed name in the cache directory, so each call overwrites the previous
        // tune.
        File wav = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tune.wav");
        // Sixteen seconds of audio: 8000 × 16 = 128000 samples of 2 bytes each, so the data chunk
        // is 256000 bytes.
        int rate = 8000, samples = rate * 16;
        DataOutputStream out = new DataOutputStream(new FileOutputStream(wav));
        out.writeBytes("RIFF");
        // WAVE fields are little-endian while DataOutputStream writes big-endian, hence every
        // reverseBytes; the RIFF size counts the 36 header bytes after this field plus the data,
        // 36 + 256000 = 256036.
        out.writeInt(Integer.reverseBytes(36 + samples * 2));
        out.writeBytes("WAVEfmt ");
        // The fmt chunk is 16 bytes long: format 1 (PCM), then 1 channel, then the sample rate.
        out.writeInt(Integer.reverseBytes(16));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeInt(Integer.reverseBytes(rate));
        // The byte rate is rate × 2 = 16000 because each mono sample takes 2 bytes; block align is
        // likewise 2, and 16 is the bits per sample.
        out.writeInt(Integer.reverseBytes(rate * 2));
        out.writeShort(Short.reverseBytes((short) 2));
        out.writeShort(Short.reverseBytes((short) 16));
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes(samples * 2));
        double[] notes = { 440, 494, 523, 587, 659, 587, 523, 392 };
        Random noise = new Random(1);
        for (int i = 0; i < samples; i++) {
            // Each note lasts rate / 2 = 4000 samples, half a second. Sample 10000, for example,
            // falls in note 10000 / 4000 = 2, which is 523 Hz, and the eight notes repeat every 4
            // seconds.
            double f = notes[(i / (rate / 2)) % notes.length];
            // The fundamental at weight 0.7 and its octave at 0.3 keep the tone within ±amplitude
            // before noise. The seeded Gaussian noise makes the file identical on every run, and
            // an amplitude of 0 leaves only that noise.
            double v = amplitude * (0.7 * Math.sin(2 * Math.PI * f * i / rate) + 0.3 * Math.sin(4 * Math.PI * f * i / rate))
                    + 0.01 * noise.nextGaussian();
            // Scaling by 32767 and clamping to the short range stops noise peaks from wrapping
            // around in the cast.
            out.writeShort(Short.reverseBytes((short) Math.max(-32768, Math.min(32767, v * 32767))));
        }
        out.close();
        return wav;
    }

    private static Listener recognizeFromMic(File wav, String audioChecking) throws Exception {
        final InputStream audio = new FileInputStream(wav);
        // Skips the 44-byte header that writeTune writes, so the recorder receives only samples.
        audio.skip(44);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    // Returns the number of bytes read, or -1 at end of file as InputStream.read
                    // does, and also -1 on an IOException.
                    return audio.read(data, offset, size);
                } catch (IOException e) {
                    return -1;
                }
            }
        });
        GNConfig config = GNConfig.init("1234567-0123456789ABCDEF0123456789ABCDEF", RuntimeEnvironment.getApplication());
        // HTTPS is switched off below, so calls go as plain HTTP to the closed local port.
        config.setProtectedProperty("webservices.hostname", "127.0.0.1:9");
        config.setProtectedProperty("webservices.httpsenabled", "0");
        config.setProperty("lookupmodelocalonly", "1");
        // audioChecking is set per call: "0" for the tune, "1" for the near-silent case.
        config.setProperty("audioChecking", audioChecking);

        Listener listener = new Listener();
        GNOperations.recognizeMIDStreamFromMic(listener, config);
        // Allows up to 1200 rounds of 50 ms, about a minute, draining the main looper each round
        // so that callbacks posted there can run.
        for (int i = 0; i < 1200 && listener.result == null; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The stream is closed only after polling stops, while the source callback may still read
        // from it; a timeout then fails on assertNotNull.
        audio.close();
        assertNotNull("no result", listener.result);
        return listener;
    }

    @Test
    public void recordedTuneIsFingerprintedAndLookedUpLocally() throws Exception {
        Listener listener = recognizeFromMic(writeTune(0.5f), "0");

        GNSearchResult result = listener.result;
        assertEquals(result.getErrMessage(), 0, result.getErrCode());
        // With lookups local only and no local match, a successful run is reported as a
        // fingerprint search without a match.
        assertTrue(result.isFingerprintSearchNoMatchStatus());
        String fingerprint = result.getFingerprintData();
        // (?s) lets '.' cross line breaks; the XML must contain a CLASSIFIER element, then AUDIO,
        // then a fingerprint block of the expected type, in that order.
        assertTrue(fingerprint, fingerprint.matches("(?s).*<CLASSIFIER .*<AUDIO>.*FP_BLOCK TYPE=\"Philips\".*"));
        assertTrue(GNLocalLookUp.extractFpDataFromXML(fingerprint).length > 0);

        // The first status must be LISTENING; the loop then needs a LISTENING status at 100
        // percent and at least one RECOGNIZING status.
        assertEquals(GNStatusEnum.LISTENING, listener.statuses.get(0).getStatus());
        boolean heard = false, recognizing = false;
        for (GNStatus status : listener.statuses) {
            heard |= status.getStatus() == GNStatusEnum.LISTENING && status.getPercentDone() == 100;
            recognizing |= status.getStatus() == GNStatusEnum.RECOGNIZING;
        }
        assertTrue(heard && recognizing);

        // with audio checking on, quiet noise is rejected before fingerprinting (GNConfig.init
        // holds one application, so this case runs in the same test)
        listener = recognizeFromMic(writeTune(0f), "1");
        // Rejection must show as error 3003, with no fingerprint data attached.
        assertEquals(3003, listener.result.getErrCode());
        assertEquals(null, listener.result.getFingerprintData());
    }
}
