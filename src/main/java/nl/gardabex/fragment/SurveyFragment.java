package nl.gardabex.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.azoft.injectorlib.InjectSavedState;

import java.util.ArrayList;
import java.util.List;

import nl.gardabex.MainActivity;
import nl.gardabex.R;
import nl.gardabex.model.Data;
import nl.gardabex.model.Download;
import nl.gardabex.utils.UiText;

/**
 * Класс, отвечающий за показ экрана завершения маршрута, где клиент может сообщить об успешном достижении цели.
 * Также, клиент может оценить работу всего приложения, поставив пару звезд.
 */
public class SurveyFragment extends BaseFragment {
    // UI
    @InjectView(R.id.tv_did_you_reach)
    TextView mDidYouReachTextView;
    @InjectView(R.id.tv_how_helpfull)
    TextView mHowHopefullyTextView;
    @InjectView(R.id.cb_yes) // чекбокс: клиент достиг цели
    ToggleButton mYesBtn;
    @InjectView(R.id.cb_no) // чекбокс: клиент не достиг цели
    ToggleButton mNoBtn;
    @InjectView(R.id.b_ok) // кнопка отправки оценки, после успешной отправки возвращает к начальному экрану
    Button mOkButton;

    @InjectView(R.id.star_parent) // контейнер для представления оценки пользователя. Содержит в себе вью с картинками с изображением звездочки.
    ViewGroup mStarParent;
    @InjectView(R.id.progress_survey)
    ViewGroup mProgress; //контейнер, отвечающий за отображение полоски загрузки при работе с сервером

    //Data
    @InjectSavedState
    private boolean isReached = false; // клиент по умолчанию не достиг цели
    @InjectSavedState
    private int mRating = 0;  //Клиент по умолчанию не ставит никаких оценочных звезд.
    /**
     * Filled by initStars in layout order, so index i holds star i+1. Both updateRating and
     * getUserRating depend on that order.
     */
    private List<ToggleButton> mStars = new ArrayList<>(5); //максимальное число звездочек - пять.

    /**
     * Non-null only while a send is running. The OK listener checks this to block a second send,
     * and cancelTask and onPostExecute set it back to null.
     */
    private SendUserRating mUserRatingAsyncTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        hideActionBar();
        //вызывает верстку фрагмента оценки факта достижения цели
        View view = inflater.inflate(R.layout.fragment_survey, container, false);
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        //проставляет перевод на UX, отображается для итоговой оценки
        mDidYouReachTextView.setText(UiText.didReachDest());
        mHowHopefullyTextView.setText(UiText.howHelpful());
        mYesBtn.setText(UiText.yes());
        mYesBtn.setTextOn(UiText.yes());
        mYesBtn.setTextOff(UiText.yes());
        mNoBtn.setText(UiText.no());
        mNoBtn.setTextOn(UiText.no());
        mNoBtn.setTextOff(UiText.no());
        mOkButton.setText(UiText.OK());

        // начальное значение берется из состояния кнопки "достиг цели"
        isReached = mYesBtn.isChecked();

        //устанавливает слушателя для нажатия кнопки
        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Если отправка еще не запущена, отправляет данные об оценке на сервер
                if (mUserRatingAsyncTask == null) {
                    // Inputs are locked before the task starts, so isReached and mRating cannot
                    // change while doInBackground reads them.
                    showProgress();
                    mUserRatingAsyncTask = new SendUserRating();
                    mUserRatingAsyncTask.execute();
                }
            }
        });

        //задет слушатель случая, когда клиент выбрал состояние "Достиг цели"
        mYesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isReached = mYesBtn.isChecked(); //Если чекбокс выбран, то клиент считает цель достигнутой
                // Keeps the pair exclusive. After any click exactly one of Yes and No is checked,
                // even when Yes is clicked again to uncheck it.
                mNoBtn.setChecked(!mYesBtn.isChecked()); //выставляет кнопку "не достиг цели" в противоположное состояние
                updateButton();
            }
        });

        // задает слушатель случая, когда клиент выбрал состояние "Не достиг цели"
        mNoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isReached = !mNoBtn.isChecked(); //Если чекбокс выбран, то клиент считает цель не достигнутой
                mYesBtn.setChecked(!mNoBtn.isChecked()); //выставляет кнопку "достиг цели" в противоположное состояние
                updateButton();
            }
        });

        //вызывает  создание элементов оценивания
        initStars();
        // OK stays disabled until a Yes/No answer and at least the first star are chosen.
        updateButton();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // A restored Yes/No state is back only now, after onViewCreated read the button.
        isReached = mYesBtn.isChecked();
    }

    @Override
    public void onPause() {
        super.onPause();
        //вызывает отмену отправки данных на сервер о результатах оценки, если таковая была начата
        cancelTask();
    }

    private void initStars() {
        // Cleared first because a new view brings new star buttons, and buttons from an old view
        // must not remain.
        mStars.clear();
        //если клиент нажимает на пяту звезду, то и первые четыре для ее включения так же выбираются. Также и со всеми остальными.
        mStars.add((ToggleButton) mStarParent.findViewById(R.id.star_1));
        mStars.add((ToggleButton) mStarParent.findViewById(R.id.star_2));
        mStars.add((ToggleButton) mStarParent.findViewById(R.id.star_3));
        mStars.add((ToggleButton) mStarParent.findViewById(R.id.star_4));
        mStars.add((ToggleButton) mStarParent.findViewById(R.id.star_5));
        //задаем прослушивание действий пользователя с каждым конкретным "звездным" вью, номер звезды берется из тэга вью.
        for (ToggleButton starButton : mStars) {
            starButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag must be a numeric string. A tag of n checks the first n stars and
                    // becomes the rating, so tag "3" gives rating 3.
                    int ind = Integer.parseInt((String) v.getTag());
                    updateRating(ind);
                    updateButton();
                }
            });
        }
    }

    /**
     * обновление оценки после выбора пользователя
     */
    private void updateRating(int ind) {
        mRating = ind;
        // Stars below index ind are checked and the rest are cleared, so the checked stars always
        // form an unbroken run from the first.
        for (int i = 0; i < mStars.size(); i++) {
            ToggleButton starButton = mStars.get(i);
            starButton.setChecked(i < ind);
        }
    }

    private void updateButton() {
        boolean isReachSelected = mYesBtn.isChecked() || mNoBtn.isChecked();
        mOkButton.setEnabled(isReachSelected && getUserRating() > 0);
    }

    /**
     * получает данные об оценке пользователя приложения
     */
    private int getUserRating() {
        // Counts from the first star and stops at the first unchecked one, so only a leading run
        // of checked stars counts.
        int rating = 0;
        for (ToggleButton starButton : mStars) {
            if (!starButton.isChecked()) break;
            rating++;
        }
        return rating;
    }

    @Override
    public void onBackPressed() {
        cancelTask();
        // Leaves without sending; the chosen destination becomes the new start node.
        returnHandleToMainActivity();
    }

    private void cancelTask() {
        // Nulling the task lets OK start a new send. hideProgress re-enables the inputs that
        // showProgress disabled.
        if (mUserRatingAsyncTask != null) {
            mUserRatingAsyncTask.cancel(true);
            mUserRatingAsyncTask = null;
            hideProgress();
        }
    }

    //возвращает контроль основной активности
    private void returnHandleToMainActivity() {
        ((MainActivity) getActivity()).data.setStartNode(((MainActivity) getActivity()).data.chosenDestination);
        ((MainActivity) getActivity()).data.chosenDestination = null;
        ((MainActivity) getActivity()).popBackStackToStart();
    }
    /**
     * Отправляет оценку пользователя на сервер в фоновом потоке.
     */
    private class SendUserRating extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {  //отправляет данные об оценке пользователя и используемом маршруте на сервер
            // Reads the activity's data on the background thread. chosenStart and
            // chosenDestination must still be set here, because the destination is cleared only
            // after the send.
            Data data = ((MainActivity) getActivity()).data;
            String android_id = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            return Download.UserRating.sendUserRating(data.chosenStart.node.id,
                    data.chosenDestination.node.id,
                    isReached,
                    mRating,
                    android_id);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Cleared before leaving so a later OK click could start a fresh send. The server
            // result is not checked, so any completed send returns to the start screen.
            mUserRatingAsyncTask = null;
            hideProgress();

            if (!isCancelled()) {
                returnHandleToMainActivity();
            }
        }
    }

    /**
     * Locks every input while sending. hideProgress undoes each of these steps.
     */
    private void showProgress() {
        mProgress.setVisibility(View.VISIBLE);
        mOkButton.setEnabled(false);
        for (int i = 0; i < mStars.size(); i++) {
            ToggleButton starButton = mStars.get(i);
            starButton.setEnabled(false);
        }
        mYesBtn.setEnabled(false);
        mNoBtn.setEnabled(false);
    }

    private void hideProgress() {
        mProgress.setVisibility(View.GONE);
        mOkButton.setEnabled(true);
        for (int i = 0; i < mStars.size(); i++) {
            ToggleButton starButton = mStars.get(i);
            starButton.setEnabled(true);
        }
        mYesBtn.setEnabled(true);
        mNoBtn.setEnabled(true);
    }
}
