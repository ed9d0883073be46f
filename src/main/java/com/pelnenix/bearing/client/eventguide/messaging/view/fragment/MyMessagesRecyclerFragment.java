/*
 * Hosts the inbox list and hands its work to MyMessagesViewModel. The view model owns the adapter
 * and gets the empty view and the attach and detach calls. On every resume the loading state is
 * shown and the view model is told to set up Pubnub. The view model talks back through
 * IMyMessagesCallback, implemented by the inner Callback, which redirects to login, switches the
 * progress and empty views, reports visibility and opens a conversation through an nx URL intent.
 * The view model is created with the fragment, so the same instance serves every recreated view.
 */
package com.pelnenix.bearing.client.eventguide.messaging.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.messaging.viewmodel.MyMessagesViewModel;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;

/**
 * The inbox ({@code nx://inbox}): a row per conversation with its latest message, newest first, fetched through the
 * messaging service each time the screen shows; a row opens the conversation ({@code nx://sendMessage}). A user not
 * logged in is asked to.
 */
public class MyMessagesRecyclerFragment extends Fragment {

    /** What the view model asks of its screen. */
    public interface IMyMessagesCallback {
        void login();

        void setLoading(boolean loading);

        /**
         * Answered with isResumed, so it is false while the fragment is paused.
         */
        boolean isFragmentVisible();

        FragmentActivity getActivity();

        void openSendMessage(Bundle bundle);
    }

    /**
     * Built in the field initializer, so it exists before onAttach hands it the context. Its
     * Callback reaches this fragment as an inner class.
     */
    private final MyMessagesViewModel viewModel = new MyMessagesViewModel(new Callback());

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        viewModel.onAttach(context);
    }

    @Override
    public void onDetach() {
        // Runs before super.onDetach, while the fragment still has its activity, so
        // requireActivity does not throw.
        viewModel.onDetach(requireActivity());
        super.onDetach();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_messages_fragment, container, false);
        RecyclerView list = view.findViewById(R.id.recycler_list);
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        list.setAdapter(viewModel.getAdapter());
        // The empty view is handed over here, and Callback.setLoading also switches it by the same
        // id.
        viewModel.setEmptyListViewHolder(view.findViewById(android.R.id.empty));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        requireActivity().setTitle(R.string.profile_nav_messages);
        viewModel.logMyMessagesMetrics(getString(R.string.profile_nav_messages), getArguments());
        // A fresh Callback works because it only reads this fragment's view and the shared view
        // model. Loading is shown before setupPubnub is called.
        new Callback().setLoading(true);
        viewModel.setupPubnub();
    }

    private class Callback implements IMyMessagesCallback {

        @Override
        public void login() {
            AuthenticationHelper.redirectActivityToLoginPage(getActivity(), false, false);
        }

        @Override
        public void setLoading(boolean loading) {
            View view = getView();
            // There is nothing to switch before onCreateView or after the view is destroyed, so
            // the call is ignored.
            if (view == null) {
                return;
            }
            // The empty view shows only when loading is false and the adapter has no rows; loading
            // true hides it whatever the count. The count comes from the adapter's snapshot, so
            // the adapter must be notified before loading is cleared for new rows to count.
            boolean empty = viewModel.getAdapter().getItemCount() == 0;
            view.findViewById(R.id.my_messages_progress).setVisibility(loading ? View.VISIBLE : View.GONE);
            view.findViewById(android.R.id.empty).setVisibility(!loading && empty ? View.VISIBLE : View.GONE);
        }

        @Override
        public boolean isFragmentVisible() {
            return isResumed();
        }

        @Override
        public FragmentActivity getActivity() {
            return MyMessagesRecyclerFragment.this.getActivity();
        }

        @Override
        public void openSendMessage(Bundle bundle) {
            startActivity(new IntentBuilder().buildBaseActivityIntentFromNxUrl(requireContext(), "nx://sendMessage").putExtras(bundle));
        }
    }
}
