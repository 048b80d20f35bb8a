/*
 * Opens a fixed Telegram contact link and prefers a dedicated app over a web browser. It first
 * collects the packages that handle a plain web link, treating them as browsers, then finds the
 * handlers of the contact link. If exactly one handler is outside that browser set, the intent is
 * pinned to it; otherwise the system chooses. The activity starts only if something resolves, so
 * nothing happens when no app can open the link.
 */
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
        Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.example.com"));
        Set<String> browserPackages = new HashSet<String>();
        PackageManager pm = activity.getPackageManager();
        List<ResolveInfo> applications = pm.queryIntentActivities(browserIntent, 0);
        for (ResolveInfo info : applications) {
            String packageName = info.activityInfo.packageName;
            if (packageName != null) {
                browserPackages.add(packageName);
            }
        }
        Intent contactIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://t.me/sample_contact"));
        List<ResolveInfo> list = activity.getPackageManager()
                .queryIntentActivities(contactIntent, 0);

        if (!list.isEmpty()) {
            int cnt = 0;

            // Pin the intent to a handler only when exactly one package was not seen in the first query
            for (ResolveInfo info : list) {
                String packageName = info.activityInfo.packageName;
                if (packageName != null) {
                    if (!browserPackages.contains(packageName)) {
                        cnt++;
                        // Each non-browser match overwrites the package, so with two or more
                        // matches the last one is set here and then cleared below.
                        contactIntent.setPackage(info.activityInfo.packageName);
                    }
                }

            }

            // For example, a count of 0 (only browsers) or 2 (two apps) clears the package and
            // leaves the choice to the system.
            if (cnt != 1) {
                contactIntent.setPackage(null);
            }

        }


        // Checking resolution first avoids starting an intent that no installed app can handle,
        // which would otherwise throw.
        if (contactIntent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(contactIntent);
        }

    }

}
