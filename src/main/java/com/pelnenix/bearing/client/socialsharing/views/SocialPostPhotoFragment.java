package com.pelnenix.bearing.client.socialsharing.views;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pelnenix.bearing.databinding.SocialPostPhotoFragmentBinding;
import com.pelnenix.util.CameraHandler;

/**
 * The photo of a post in the composer ({@link SocialPostActivity}): the photo the composer was opened with (extra
 * {@code photo_uri}, e.g. one taken from a session's detail), else the box that takes one with the camera. The
 * composer hears of the photo through {@link StateListener}.
 */
public class SocialPostPhotoFragment extends Fragment {

    private static final int TAKE_PHOTO = 100;

    /** Told of the fragment's photo when it shows and when it changes. */
    public interface StateListener {
        void onStateChanged(SocialPostPhotoFragmentViewModel socialPostPhotoFragmentViewModel);
    }

    private final SocialPostPhotoFragmentViewModel viewModel = new SocialPostPhotoFragmentViewModel();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        SocialPostPhotoFragmentBinding binding = SocialPostPhotoFragmentBinding.inflate(inflater, container, false);
        binding.setViewModel(viewModel);
        binding.socialPostPhotoBox.setOnClickListener(box -> CameraHandler.openCamera(requireActivity(), new CameraHandler.CameraIntentListener() {
            @Override
            public void onIntentResolved(@Nullable Intent imageCaptureIntent) {
                if (imageCaptureIntent != null) {
                    startActivityForResult(imageCaptureIntent, TAKE_PHOTO);
                }
            }
        }));
        Uri photo = requireActivity().getIntent().getParcelableExtra("photo_uri");
        if (photo != null && viewModel.getUri() == null) {
            viewModel.setUri(photo);
        }
        notifyStateChanged();
        return binding.getRoot();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri photo = requestCode == TAKE_PHOTO ? CameraHandler.getImage(requireActivity(), resultCode, data) : null;
        if (photo != null) {
            viewModel.setUri(photo);
            notifyStateChanged();
        }
    }

    private void notifyStateChanged() {
        if (getActivity() instanceof StateListener) {
            ((StateListener) getActivity()).onStateChanged(viewModel);
        }
    }
}
