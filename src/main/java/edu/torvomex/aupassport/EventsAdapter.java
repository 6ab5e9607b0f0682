/*
 * Binds an array of events to RecyclerView rows, tinting every row header with one category's
 * color and giving each row a button that toggles a reminder for its event. onCreateViewHolder
 * inflates a row and caches its views in a ViewHolder, and onBindViewHolder fills those views from
 * the event at that position and wires the button. The button's icon and action both come from
 * NotificationStorageManager, keyed by event ID, so the icon follows what is stored rather than
 * any state kept in the adapter.
 */
package edu.torvomex.aupassport;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class EventsAdapter extends RecyclerView.Adapter<EventsAdapter.ViewHolder> {

    /**
     * Rows map to this array by position, and its length is the item count; it is kept as passed,
     * not copied.
     */
    private Event[] m_events;
    /**
     * One category for the whole list; its color is applied to every row header.
     */
    private EventCategory m_category;

    /**
     * Looks up a row's views once when the row is inflated, so binding a recycled row needs no
     * further lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView date;
        public TextView time;
        public TextView contact;
        public TextView location;
        public View header;
        public Button button;
        public ImageView buttonImage;

        public ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            date = view.findViewById(R.id.date);
            time = view.findViewById(R.id.time);
            contact = view.findViewById(R.id.contact);
            location = view.findViewById(R.id.location);
            header = view.findViewById(R.id.header);
            button = view.findViewById(R.id.btn_mark_event);
            buttonImage = view.findViewById(R.id.btn_image_view);
        }
    }

    public EventsAdapter(Event[] events, EventCategory category) {
        this.m_events = events;
        this.m_category = category;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.events_list_row, parent, false);
        return new ViewHolder(v);
    }//end onCreateViewHolder

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        final Event event = m_events[position];

        holder.title.setText(event.getTitle());
        holder.date.setText(event.getDate());
        holder.time.setText(event.getStartTime());
        holder.contact.setText("Contact: " + event.getPointOfContact());
        holder.location.setText("Location: " + event.getLocation());
        holder.header.setBackgroundColor(m_category.getColor());

        // The icon is set on every bind because a recycled holder may still show the previous
        // event's icon.
        if (NotificationStorageManager.get().DoesNotificationExist(event.getID())) {
            holder.buttonImage.setImageDrawable(App.get().getDrawable(R.drawable.cal_full));
        } else {
            holder.buttonImage.setImageDrawable(App.get().getDrawable(R.drawable.cal_empty));
        }

        // Each bind sets a new listener, replacing the old one, so a click acts on the event bound
        // now.
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stored state is checked again at click time, not the icon. Removing clears the
                // ID, cancels the reminder and deletes the saved notification; adding stores the
                // ID, schedules a reminder from the event and saves a notification built from it.
                if (NotificationStorageManager.get().DoesNotificationExist(event.getID())) {
                    NotificationStorageManager.get().RemoveNotificationID(event.getID());
                    NotificationScheduler.cancelReminder(App.get().getApplicationContext(), NotificationReceiver.class, event.getID());
                    NotificationDataObject.DeleteSavedNotification(event.getID());
                    holder.buttonImage.setImageDrawable(App.get().getDrawable(R.drawable.cal_empty));
                } else {
                    NotificationStorageManager.get().AddNotificationID(event.getID());
                    NotificationScheduler.setReminder(App.get().getApplicationContext(), NotificationReceiver.class, event);
                    NotificationDataObject notification = new NotificationDataObject(event);
                    notification.save();
                    holder.buttonImage.setImageDrawable(App.get().getDrawable(R.drawable.cal_full));
                }
            }//end onClick

        });//end onClickListener
    }//end onBindViewHolder

    @Override
    public int getItemCount() {
        return m_events.length;

    }//end getItemCount
}//end EventsAdapter
