/* Stand-in for RxPermissions 2 (com.tbruyelle.rxpermissions2, not served by any registry): request emits
 * true at once when the activity already holds every permission asked for; otherwise it asks the activity
 * (through a fragment without a view, which receives the answer) and emits whether all were granted.
 * isGranted answers the activity's present permission state. */
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.subjects.AsyncSubject;

public class RxPermissions {
    private static final String TAG = "RxPermissions";
    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public Observable<Boolean> request(String... permissions) {
        boolean all = true;
        for (String p : permissions) {
            all &= isGranted(p);
        }
        if (all) {
            return Observable.just(true);
        }
        AsyncSubject<Boolean> answer = AsyncSubject.create();
        fragment().ask(permissions, answer);
        return answer;
    }

    private PermissionsFragment fragment() {
        FragmentManager fm = activity.getFragmentManager();
        PermissionsFragment f = (PermissionsFragment) fm.findFragmentByTag(TAG);
        if (f == null) {
            f = new PermissionsFragment();
            fm.beginTransaction().add(f, TAG).commitAllowingStateLoss();
            fm.executePendingTransactions();
        }
        return f;
    }

    /** Asks the activity for permissions and hands each answer to the request waiting for it. */
    public static class PermissionsFragment extends Fragment {
        private final Map<Integer, AsyncSubject<Boolean>> waiting = new HashMap<>();
        private int nextCode = 1;

        void ask(String[] permissions, AsyncSubject<Boolean> answer) {
            int code = nextCode++;
            waiting.put(code, answer);
            requestPermissions(permissions, code);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            AsyncSubject<Boolean> answer = waiting.remove(requestCode);
            if (answer == null) return;
            // No results means the request was cancelled.
            boolean granted = grantResults.length > 0;
            for (int r : grantResults) {
                granted &= r == PackageManager.PERMISSION_GRANTED;
            }
            answer.onNext(granted);
            answer.onComplete();
        }
    }
}
