/*
 * Returns the package names of installed apps that carry neither the system flag nor the
 * updated-system flag. getNonSystemPackages filters the PackageManager list, and trimToNewest caps
 * it at 100 entries before a() pulls out each name. When more than 100 remain, they are sorted
 * newest-first by first install time, so the 100 most recently installed are kept. On devices
 * below Gingerbread no sort happens, so the first 100 in PackageManager order are kept instead.
 */
package com.startapp.simple.a.a.a;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class a_2 {
    
    public static List a(Context context)
    {
        List nonSystemPackages = getNonSystemPackages(context);
        List result = new ArrayList();
        
        List packagesByInstallTime = trimToNewest(nonSystemPackages);

        for(Object i : packagesByInstallTime)
        {
            result.add(((PackageInfo)i).packageName);
        }
        
        return result;
    }
    
    @SuppressLint("NewApi")
    private static List trimToNewest(List packages) 
    {
        // Lists of 100 or fewer are returned untouched and unsorted.
        if (packages.size() > 100)
        {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
            {
                Collections.sort(packages, new Comparator<PackageInfo>() 
                {
                    @Override
                    public int compare(PackageInfo lhs, PackageInfo rhs) 
                    {
                        long leftInstallTime = lhs.firstInstallTime;
                        long rightInstallTime = rhs.firstInstallTime;
                        // Sorts in descending order: for install times 500 and 300, compare
                        // returns -1, so 500 comes first.
                        return leftInstallTime > rightInstallTime ? -1
                                : leftInstallTime == rightInstallTime ? 0 : 1;
                    }
                });                
            }
             
            // subList is a view backed by the sorted list, not a separate copy.
            return packages.subList(0, 100);
        }

        return packages;
    }
    
    private static boolean isSystemPackage(PackageInfo pInfo) {
        // Updated system apps are excluded too, so a preinstalled app that later received an
        // update still counts as system.
        return (pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                || (pInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
    }

    private static List getNonSystemPackages(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // Flags of 0 request no extra PackageInfo fields, but firstInstallTime and applicationInfo
        // are still filled in.
        List packageInfos = packageManager.getInstalledPackages(0);
        List nonSystemPackages = new ArrayList();
        
        for(Object _i : packageInfos)
        {
            PackageInfo i = (PackageInfo)_i;
            if (!isSystemPackage(i))
            {
                nonSystemPackages.add(i);
            }
        }

        return nonSystemPackages;
    }
}
