package taltanor.ru.lite.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TelegramOpener {

    public static void openTelegram(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.example.com"));
        Set<String> installedPackages = new HashSet<String>();
        PackageManager pm = activity.getPackageManager();
        List<ResolveInfo> applications = pm.queryIntentActivities(intent, 0);
        for (ResolveInfo info : applications) {
            String packageName = info.activityInfo.packageName;
            if (packageName != null) {
                installedPackages.add(packageName);
            }
        }
        Intent intent2 = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://t.me/sample_contact"));
        List<ResolveInfo> list = activity.getPackageManager()
                .queryIntentActivities(intent2, 0);

        if (!list.isEmpty()) {
            int cnt = 0;

            // Pin the intent to a handler only when exactly one package was not seen in the first query
            for (ResolveInfo info : list) {
                String packageName = info.activityInfo.packageName;
                if (packageName != null) {
                    if (!installedPackages.contains(packageName)) {
                        cnt++;
                        intent2.setPackage(info.activityInfo.packageName);
                    }
                }

            }

            if (cnt != 1) {
                intent2.setPackage(null);
            }

        }


        if (intent2.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent2);
        }

    }

}
