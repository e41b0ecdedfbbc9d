/*
 * Counts how many signatures, across the activities that answer GOTV_CHANNEL_ACTION, equal
 * GOTV_CERT. getChannelCount queries the PackageManager for those activities, loads each owning
 * package's signatures and compares each one with the constant string.
 */
package com.pelvazo.common.thirdparty;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;

import com.pelvazo.common.Log;

import java.util.List;

public class GoTVUtils
{
    public static final String GOTV_CHANNEL_ACTION = "gotv.intent.action.channel";
    /**
     * Compared for exact string equality with Signature.toCharsString(), so any one-character
     * difference means no match.
     */
    public static final String GOTV_CERT = "30820250308201b9020449060e37300d06092a864886f70d0101040500306e310b3009060355040613025553310b3009060355040813024341311530130603550407130c536865726d616e204f616b7331163014060355040a130d476f5456204e6574776f726b73310b3009060355040b13024954311630140603550403130d476f5456204e6574776f726b733020170d3038313032373138353334335a180f32303538313032373138353334335a306e310b3009060355040613025553310b3009060355040813024341311530130603550407130c536865726d616e204f616b7331163014060355040a130d476f5456204e6574776f726b73310b3009060355040b13024954311630140603550403130d476f5456204e6574776f726b7330819f300d06092a864886f70d010101050003818d00308189028181009b6ef4764b68d133d08a3b20f6aafc3006ff7a38840b2690b9b31bbcd7da99246d7c3b595e3b79c6c6d934516124dc352fcad122d6ccdcb87f0e7eac3fe1ee063874a48ccc49192190225486b2edd44f6f58762e09babd262a53efc5423e23dfd9bab13b5ab38f56c2d79cbfbe172c487b824c3d632ba6371f44891b003a9d630203010001300d06092a864886f70d0101040500038181007268e7401d62ed7e8b5ae05d06bc0c25e6ee394267032511e7d20cae7134e66c5f283b7f696e783a0481b62f2bebefb2e70d1d428d60ff20b1325f472fac3ae250c34a6b77765918f7bc20180f8ed327d9e7d794daa836fb0adfc927cdafc11ece2f2a95b9b5cd8e4571245be4e62625daa2bb67da9e09808accac9a4f3819e0";


    /**
     * Returns 0 when no activity resolves or none is signed with GOTV_CERT; the result counts
     * matching signatures per resolved activity, not distinct packages, so two matching activities
     * in one package give 2.
     */
    public static int getChannelCount(Context context)
    {
        int count = 0;
        PackageManager pkmg = context.getPackageManager();

        // Get the channels from go tv
        Intent gotv = new Intent(GOTV_CHANNEL_ACTION);
        // Each ResolveInfo is one activity, so the same package name can come back more than once.
        List<ResolveInfo> res = pkmg.queryIntentActivities(gotv, 0);

        for (ResolveInfo r : res)
        {
            try
            {
                // GET_SIGNATURES is required for info.signatures to be filled in; without it there
                // would be nothing to compare.
                PackageInfo info = pkmg.getPackageInfo(r.activityInfo.packageName, PackageManager.GET_SIGNATURES);

                for (Signature s : info.signatures)
                {
                    // Validate the signature
                    if (s.toCharsString().equals(GOTV_CERT))
                    {
                        count++;
                    }
                }
            }
            catch (PackageManager.NameNotFoundException e)
            {
                // A package that can't be found is logged and skipped, and counting continues with
                // the remaining activities.
                Log.e(GoTVUtils.class.getName(), "not found", e);
            }
        }

        return count;
    }

}
