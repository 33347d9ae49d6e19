/*
 * Relays a switch's checked change to the retouch view model's auto-color handler. The host must
 * be a RetouchBindingImpl, because onCheckedChanged casts it to read its view model. When that
 * binding has no view model yet, the change is ignored.
 */
package app.retouch;

import android.widget.CompoundButton;

import app.binding.RetouchBindingImpl;

import com.vallerix.divecomputer.android.main.retouch.viewmodel.RetouchViewModel;

// RetouchSwitchListener 클래스
public final class RetouchSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final RetouchSwitchListener.RetouchHost host;
    public final int position; // 리스너가 연결된 포지션 값

    public interface RetouchHost {
    }

    // RetouchSwitchListener 생성자
    public RetouchSwitchListener(RetouchSwitchListener.RetouchHost host, int positionValue) {
        this.host = host;
        this.position = positionValue;
    }

    // 체크 상태 변경을 host(RetouchBindingImpl)의 viewModel에 전달
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean foo) {
        // 실제 host인 RetouchBindingImpl의 viewModel 가져오기
        RetouchViewModel retouchViewModel = ((RetouchBindingImpl) host).mViewModel;
        // The binding may not have a view model bound yet.
        boolean hasViewModel = retouchViewModel != null;

        if(hasViewModel) {
            retouchViewModel.onAutoColorChanged(compoundButton, foo);
        }
    }
}
