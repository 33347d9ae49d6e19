package com.vallerix.divecomputer.android.diving;

import app.session.SessionHolder;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.diving.customViews.CompassView;
import com.vallerix.divecomputer.android.diving.customViews.ComputerCompass;
import com.vallerix.divecomputer.android.diving.customViews.ComputerGraph;

/**
 * Fragment that feeds a low-pass filtered compass heading and gravity into the shared dive session
 * and shows either the compass view or the graph view.
 */
public class ComputerMode extends Fragment implements SensorEventListener
{

    // 센서 Listening 중인지 확인
    public boolean listening = false;

    //공유 다이빙 세션 (방향, 중력 값 전달)
    public SharedDivingSession session;

    //현제 사용중인 View 확인
    public View currentView;

    //Fragment 의 메인 View
    public View rootView;

    //sensor manager. Gravity and Magnetic Field 사용
    public SensorManager sensorManager;

    //g-sensor.
    public Sensor accelerometer;

    //m-sensor.
    public Sensor magnetometer;

    //GravityLowPass filter row data. 중력 가속도
    public final float[] gravity = new float[3];

    //Magnetic LowPass filter row data. 지구 자기장
    public final float[] geomagnetic = new float[3];

    //방향이 바뀔 때마다 invalidate() 하는 나침반 View
    public CompassView compassView;

    // 화면에 표시할 Compass Member
    public ComputerCompass computerCompass;
    // 화면에 표시할 Graph Member
    public ComputerGraph computerGraph;


    public ComputerMode()
    {
        super();
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }


//=========================================================
//    Fragment 기본 생명주기
//=========================================================

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        getActivity();
        //1 세션 화면 전용 xml 을 inflater 한다.
        rootView = (ViewGroup) inflater.inflate(R.layout.diving_computer_mode, container, false);
        //2. xml 을 통해서 ui 요소들로 상태에 따른 값을 입력하도록 한다.
        computerCompass = rootView.findViewById(R.id.computer_compass_view);
        computerGraph = rootView.findViewById(R.id.computer_graph_view);

        compassView = rootView.findViewById(R.id.compass_view);

        //공유 세션을 가져와서 표시할 View 를 정한다.
        session = SessionHolder.getDivingSession();

        // Mode 1 shows the graph; any other value shows the compass.
        if (session.getComputerMode() == 1)
        {
            computerCompass.setVisibility(View.GONE);
            compassView.setVisibility(View.GONE);
            currentView = computerGraph;
        }
        else
        {
            computerGraph.setVisibility(View.GONE);
            currentView = computerCompass;
        }
        sensorManager =
                (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);

        // getDefaultSensor returns null if the device has no such sensor.
        accelerometer = sensorManager.getDefaultSensor(
                Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(
                Sensor.TYPE_MAGNETIC_FIELD);

        // Listeners are registered here; stopSensors must be called for this fragment to stop
        // receiving events.
        startSensors();

        return rootView;
    }

    //나침반 View 와 그래프 View 를 전환
    public void showCompass(boolean cp)
    {
        if (cp)
        {
            computerCompass.setVisibility(View.VISIBLE);
            computerGraph.setVisibility(View.GONE);
            compassView.setVisibility(View.VISIBLE);

            currentView = computerCompass;
            currentView.invalidate();
        }
        else
        {
            computerGraph.setVisibility(View.VISIBLE);
            computerCompass.setVisibility(View.GONE);
            // The compass dial belongs to the compass screen; over the graph it would hide the profile.
            compassView.setVisibility(View.GONE);

            currentView = computerGraph;
            currentView.invalidate();

        }
    }

    //각 View 를 갱신
    public void updateViews()
    {

        if (computerCompass != null)
        {
            computerCompass.updateCompass();
        }
        if (computerGraph != null)
        {
            computerGraph.updateGraph();
        }

        if (compassView != null)
        {
            compassView.updateCompassView();
        }
    }


//=========================================================
//    Sensor event Listener Methods
//=========================================================

    @Override
    public void onAccuracyChanged(Sensor sensor, int i)
    {

    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent)
    {

        // 로우패스 필터 계수
        final float alpha = 0.97f;

        //x y z 축에 대한 가속도를 계산.

        // Isolate the force of gravity with the low-pass filter.
        if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
        {
            gravity[0] = alpha * gravity[0] + (1 - alpha) * sensorEvent.values[0];
            gravity[1] = alpha * gravity[1] + (1 - alpha) * sensorEvent.values[1];
            gravity[2] = alpha * gravity[2] + (1 - alpha) * sensorEvent.values[2];
        }

        if (sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
        {
            geomagnetic[0] = alpha * geomagnetic[0] + (1 - alpha) * sensorEvent.values[0];
            geomagnetic[1] = alpha * geomagnetic[1] + (1 - alpha) * sensorEvent.values[1];
            geomagnetic[2] = alpha * geomagnetic[2] + (1 - alpha) * sensorEvent.values[2];
        }

        // Recomputed on every event of either sensor. Until both filtered vectors leave zero,
        // getRotationMatrix fails and nothing is published.
        float R[] = new float[9];
        float I[] = new float[9];

        //이 기기의 절대 방향을 찾는다!
        boolean success = SensorManager.getRotationMatrix(R, I, gravity, geomagnetic);

        if (success)
        {
            float orientation[] = new float[3];
            SensorManager.getOrientation(R, orientation);
            // Adding 360 keeps the azimuth, in the range -180..180, non-negative before the
            // modulo. The extra 90 rotates it by a quarter turn. Example: an azimuth of 0 gives
            // 90, which is published as 270.
            float heading = (float) Math.toDegrees(orientation[0]) + 360;
            heading += 90;
            heading %= 360;
            session.setHeading(360 - heading);
            // Only X and Y gravity go to the session; Z is used only for the orientation.
            session.setGravityX(gravity[0]);
            session.setGravityY(gravity[1]);
            if (compassView != null)
            {
                compassView.invalidate();
            }
        }
    }

    // Sensor Listening 시작
    public void startSensors()
    {
        if (sensorManager != null)
        {
            // SENSOR_DELAY_GAME gives frequent updates, which the strong low-pass filter needs to
            // converge quickly.
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
            sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_GAME);
        }
        // Listening 중인 것으로 표시
        listening = true;
    }

    // Sensor Listening 멈춤
    public void stopSensors()
    {
        if (sensorManager != null)
            sensorManager.unregisterListener(this);
        // Listening 중이 아님을 표시
        listening = false;
    }

    // 현재 화면의 View 를 호출 (새로고침)
    public void invalidateCurrent()
    {
        // Skips redrawing while the sensors are stopped or before a view is chosen.
        if (!listening || currentView == null)
            return;
        currentView.invalidate();
    }

}
