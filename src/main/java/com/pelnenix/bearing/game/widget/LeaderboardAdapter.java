/*
 * Displays a leaderboard in a RecyclerView: a header row, one row per ranked player, and after
 * them optional rows for the current user. getItemCount and getItemViewType work out that layout
 * from the players list, the Me object, its top-10 and visibility flags, and the current
 * authentication state. onCreateViewHolder turns each view type into a holder, and
 * onBindViewHolder fills the holder according to its class. When there are players, row 0 is the
 * header, so list lookups are shifted by one. The players list and Me are kept by reference and
 * read again on every count and bind.
 */
package com.pelnenix.bearing.game.widget;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.util.FullName;
import com.pelnenix.bearing.client.util.ImageLoader;
import com.pelnenix.bearing.game.model.LeaderboardPlayer;
import com.pelnenix.bearing.game.model.Me;
import com.pelnenix.view.PersonAvatarPendingImageLayout;
import com.pelnenix.view.StyledMaterialButton;

import java.text.NumberFormat;
import java.util.List;

@SuppressWarnings({"WeakerAccess", "UnusedParameters"})
public class LeaderboardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<LeaderboardPlayer> players;
    // The current user's data; it may be null, so every bind method that reads it checks for null
    // first.
    private Me me;

    public LeaderboardAdapter(List<LeaderboardPlayer> players, Me me) {
        this.players = players;
        this.me = me;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Declared outside the switch because case 4 must adjust the new holder before it is
        // returned.
        VHAnonymousPlayer holder;
        switch (viewType) {
            // Types 0 and 2 share the header layout; bindHeaderHolder tells them apart by
            // position.
            case 0:
            case 2:
                return createHeaderHolder(parent);
            case 1:
                return createPlayerHolder(parent);
            case 3:
                return createCurrentPlayerHolder(parent);
            case 4:
                holder = createAnonymousPlayerHolder(parent);
                // Login button visibility is fixed when the holder is created, from the
                // authentication state at that moment.
                if (AuthenticationHelper.isAuthenticated()) {
                    holder.loginButton.setVisibility(View.GONE);
                } else {
                    holder.loginButton.setVisibility(View.VISIBLE);
                }
                return holder;
            case 5:
                return createDisabledPlayerHolder(parent);
            default:
                // getItemViewType only returns 0 to 5, so reaching this branch means the two
                // methods disagree.
                throw new RuntimeException("Unable to create view holder - there is no type that matches " + viewType);
        }
    }

    private VHHeader createHeaderHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.game_leaderboard_header, parent, false);
        return new VHHeader(v);
    }

    private VHPlayer createPlayerHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.game_leaderboard_player, parent, false);
        return new VHPlayer(v);
    }

    private VHAnonymousPlayer createAnonymousPlayerHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.game_leaderboard_anonymous_player, parent, false);
        return new VHAnonymousPlayer(v);
    }

    private VHCurrentPlayer createCurrentPlayerHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.game_leaderboard_current_player, parent, false);
        return new VHCurrentPlayer(v);
    }

    private VHDisabledPlayer createDisabledPlayerHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.game_leaderboard_no_rank_player, parent, false);
        return new VHDisabledPlayer(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // VHCurrentPlayer must be tested before VHPlayer because it is a subclass; otherwise the
        // current user's row would be bound from the players list.
        if (holder instanceof VHHeader) {
            bindHeaderHolder((VHHeader) holder, position);
        } else if (holder instanceof VHCurrentPlayer) {
            bindCurrentPlayerHolder((VHCurrentPlayer) holder);
        } else if (holder instanceof VHPlayer) {
            bindPlayerHolder((VHPlayer) holder, position);
        } else if (holder instanceof VHAnonymousPlayer) {
            bindAnonymousPlayerHolder((VHAnonymousPlayer) holder);
        } else if (holder instanceof VHDisabledPlayer) {
            bindAnonymousPlayerHolder((VHAnonymousPlayer) holder);
        }
    }

    private void bindHeaderHolder(VHHeader holder, int position) {
        // Position 0 is the top header; the only other header position is players.size() + 1,
        // which gets the "your rank" text.
        if (position == 0) {
            holder.title.setText(ApplicationDelegate.getContext().getResources().getString(R.string.game_leaderboard_top10));
        }
        else {
            holder.title.setText(ApplicationDelegate.getContext().getResources().getString(R.string.game_leaderboard_your_rank));
        }
    }

    private void bindPlayerHolder(VHPlayer holder, int position) {
        // If this returns null, nothing is rebound and the row keeps whatever it showed before.
        LeaderboardPlayer player = getPlayer(position);
        if (player != null) {
            bindPlayerData(holder, player);

            // With me null, myOid is empty; because playerOid must be non-empty to match, no row
            // is highlighted.
            String myOid = (me != null) ? me.getOid() : "";
            String playerOid = player.getOid();
            // if player is authenticated, check if this player is "us" by comparing oid's
            if (AuthenticationHelper.isAuthenticated() && !TextUtils.isEmpty(playerOid) && playerOid.equals(myOid)) {
                // The background is set in both branches because holders are recycled; without the
                // else, the highlight would carry over to another player's row.
                holder.itemView.setBackgroundColor(ApplicationDelegate.getContext().getResources().getColor(R.color.cc_super_light_grey)); //Super grey
            } else {
                holder.itemView.setBackgroundColor(ApplicationDelegate.getContext().getResources().getColor(R.color.cc_white));
            }
        }
    }

    private void bindAnonymousPlayerHolder(VHAnonymousPlayer holder) {
        // These rows show only the user's avatar and score, with no rank or name.
        if (me != null) {
            ImageLoader.loadImage(holder.avatar, me.getAvatarUrl());
            holder.score.setText(NumberFormat.getInstance().format(me.getScore()));
        }
    }

    private void bindCurrentPlayerHolder(VHCurrentPlayer holder) {
        if (me != null) {
            // Me is passed where a LeaderboardPlayer is expected, so the current user's row is
            // formatted the same way as list rows.
            bindPlayerData(holder, me);
        }
    }

    private void bindPlayerData(VHPlayer holder, @NonNull LeaderboardPlayer player) {
        //set the rank, name, and score
        if (player.getRank() == -1) {
            // A rank of -1 is shown as blank text instead of being formatted.
            holder.rank.setText("");
        }
        else {
            // Formats with the default locale, e.g. 1234 becomes "1,234" in an English locale.
            holder.rank.setText(NumberFormat.getInstance().format(player.getRank()));
        }

        String avatarName = null;
        //generate the text shown in place of an avatar image
        if (!TextUtils.isEmpty(player.getName())) {
            try {
                // Splits on single spaces: "Ada Lovelace" gives two parts; "Cher" gives one, so
                // fullname[1] throws and avatarName stays null; "A B C" uses only the first two
                // parts.
                String[] fullname = player.getName().split(" ");
                String firstName = fullname[0];
                String lastName = fullname[1];
                avatarName = new FullName(firstName, lastName, null, 202).toString();
            } catch (IndexOutOfBoundsException e) {
                // a name without a space has no second part; leave avatarName unset
            }
        }

        // Order of preference is the image URL, then the initials, then the default drawable. Each
        // branch sets both visibilities because a recycled holder may hold either state.
        if (!TextUtils.isEmpty(player.getAvatarUrl())) { // first, set the image URL
            holder.avatarLayout.getInitialsTextView().setVisibility(View.GONE); // hide the view for the initials
            holder.avatarLayout.getImageView().setVisibility(View.VISIBLE); // show the view for the image
            ImageLoader.loadImage(holder.avatarLayout.getImageView(), player.getAvatarUrl());

        } else if (!TextUtils.isEmpty(avatarName)) { // second, set the initials
            holder.avatarLayout.getInitialsTextView().setText(avatarName);
            holder.avatarLayout.getInitialsTextView().setVisibility(View.VISIBLE); // show the view for the initials
            holder.avatarLayout.getImageView().setVisibility(View.GONE); // hide the view for the image

        } else { // third, set the default icon
            holder.avatarLayout.getInitialsTextView().setVisibility(View.GONE); // hide the view for the initials
            holder.avatarLayout.getImageView().setVisibility(View.VISIBLE); // show the view for the image
            holder.avatarLayout.getImageView().setImageResource(R.drawable.default_avatar_round_big); // set the image
        }

        // The name is set even when it is empty, which clears the previous text on a recycled row.
        holder.name.setText(player.getName());

        holder.score.setText(NumberFormat.getInstance().format(player.getScore()));
    }

    private LeaderboardPlayer getPlayer(int position) {
        // Returns null when players is null. Otherwise it reads index position - 1 because row 0
        // is the header, e.g. position 1 reads players.get(0).
        if (players != null && players.size() >= position - 1) {
            //subtract 1 from the position to account for the presence of a header
            return players.get(position - 1);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        // With no players there is one row; getItemViewType returns 4 for it, so it shows as the
        // anonymous row.
        int count = 1;// Display empty list if no players exist
        if (hasPlayers()) {
            // The current user is not in the top 10
            if (me != null && !me.isInTop10()) {
                // Example: 10 players, user not in the top 10, authenticated and visible gives 13
                // rows: the header, 10 players, the "your rank" header and the user's row.
                if (AuthenticationHelper.isAuthenticated() && me.isVisible()) {
                    // 3 = 1 top header + 1 "your rank" header + 1 row for the current user
                    count = players.size() + 3;
                } else {
                    // 2 = 1 top header + 1 anonymous or disabled row
                    count = players.size() + 2;
                }
            }
            // The current user is in the top 10, or unknown
            else {
                // Me is null or in the top 10: only the header plus the players, e.g. 10 players
                // gives 11 rows.
                count = players.size() + 1;
            }
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        if (hasPlayers()) {
            if (position == 0) { // if the row is for index header
                return 0;
            } else if (position < players.size() + 1) {
                return 1;
            } else if (AuthenticationHelper.isAuthenticated()) {
                if (me.isVisible()) { // "I want to appear on the leaderboard" is set
                    if (position == players.size() + 1) {
                        return 2; // "your rank" header
                    } else if (position == players.size() + 2) {
                        return 3;
                    }
                } else { // "I want to appear on the leaderboard" is not set
                    return 5;
                }
            }
        }
        // Also returned when there are no players, for the single row getItemCount reports.
        return 4;
    }

    private boolean hasPlayers() {
        return players != null && players.size() > 0;
    }

    //*******************************************
    //*    Inner Class: VHHeader                *
    //*******************************************
    public static class VHHeader extends RecyclerView.ViewHolder {
        public TextView title;

        public VHHeader(View v) {
            super(v);
            // The header layout's root view is itself the TextView, so no lookup is needed.
            title = (TextView) v;
        }
    }

    //*******************************************
    //*    Inner Class: VHPlayer                *
    //*******************************************
    public static class VHPlayer extends RecyclerView.ViewHolder {
        public PersonAvatarPendingImageLayout avatarLayout;
        public TextView rank;
        public TextView name;
        public TextView score;

        public VHPlayer(View v) {
            super(v);
            // Views are looked up once per holder. The current-player layout is read through these
            // same ids, because VHCurrentPlayer reuses this constructor.
            avatarLayout = (PersonAvatarPendingImageLayout) v.findViewById(R.id.avatar_layout);
            rank = (TextView) v.findViewById(R.id.rank);
            name = (TextView) v.findViewById(R.id.name);
            score = (TextView) v.findViewById(R.id.score);
        }
    }

    //*******************************************
    //*    Inner Class: VHAnonymousPlayer       *
    //*******************************************
    public static class VHAnonymousPlayer extends RecyclerView.ViewHolder {
        public ImageView avatar;
        public TextView score;
        public StyledMaterialButton loginButton;

        public VHAnonymousPlayer(View v) {
            super(v);
            // The no-rank layout is read through these same ids, because VHDisabledPlayer reuses
            // this constructor.
            avatar = (ImageView) v.findViewById(R.id.image_view);
            score = (TextView) v.findViewById(R.id.score);
            loginButton = (StyledMaterialButton) v.findViewById(R.id.game_leaderboard_login_button);
        }
    }

    //*******************************************
    //*    Inner Class: VHCurrentPlayer         *
    //*******************************************
    public static class VHCurrentPlayer extends VHPlayer {
        /**
         * Adds no state; it exists so onBindViewHolder can route this row to
         * bindCurrentPlayerHolder by class.
         */
        public VHCurrentPlayer(View v) {
            super(v);
        }
    }

    //*******************************************
    //*    Inner Class: VHDisabledPlayer        *
    //*******************************************
    public static class VHDisabledPlayer extends VHAnonymousPlayer {
        /**
         * Adds no state; it exists so onCreateViewHolder can give type 5 its own no-rank layout.
         */
        public VHDisabledPlayer(View v) {
            super(v);
        }
    }
}
