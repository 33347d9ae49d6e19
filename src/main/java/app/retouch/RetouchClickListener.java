package app.retouch;

import android.view.View;

// RetouchClickListener 클래스
public final class RetouchClickListener implements View.OnClickListener{
    public final RetouchClickListener.ItemClickCallback callback;
    /**
     * Fixed at construction; every click reports this value, not the view's current adapter
     * position.
     */
    public final int position; // 리스너가 연결된 포지션 값

    public interface ItemClickCallback {
        void onItemClick(int position, View view);
    }

    // RetouchClickListener 생성자
    public RetouchClickListener(RetouchClickListener.ItemClickCallback itemClickCallback, int positionValue) {
        this.callback = itemClickCallback;
        this.position = positionValue;
    }

    // 포지션 값과 클릭된 뷰를 콜백에 전달
    @Override
    public void onClick(View view) {
        // No null check: a null callback throws on the first click.
        this.callback.onItemClick(this.position, view);
    }
}
