package com.melvizo.wifiattendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class CalendarTest extends AppTest {
    static final String RAVI = "ravi@northwind.example";

    /** Each row as "day month status IN OUT TOTAL", its status colour's name after a bar. */
    @SuppressWarnings("unchecked")
    private List<String> rows() {
        RecyclerView list = activity.findViewById(R.id.rvList);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            StringBuilder row = new StringBuilder();
            for (int id : new int[]{R.id.tvDay, R.id.tvMonth, R.id.tvStatus, R.id.tvIn, R.id.tvOut, R.id.tvTotal}) {
                row.append(((TextView) holder.itemView.findViewById(id)).getText()).append(' ');
            }
            int colour = ((ColorDrawable) holder.itemView.findViewById(R.id.vStatus).getBackground()).getColor();
            int status = ((TextView) holder.itemView.findViewById(R.id.tvStatus)).getCurrentTextColor();
            for (int id : new int[]{R.color.green, R.color.red, R.color.blue, R.color.colorHint, R.color.white}) {
                if (colour == activity.getResources().getColor(id)) {
                    row.append('|').append(activity.getResources().getResourceEntryName(id));
                }
            }
            rows.add(row.toString() + (status == colour ? "" : " text"));
        }
        return rows;
    }

    private void waitForPage(String firstDay) throws InterruptedException {
        waitFor(() -> {
            RecyclerView list = activity.findViewById(R.id.rvList);
            return list.getAdapter() != null && rows().stream().findFirst().filter(row -> row.startsWith(firstDay)).isPresent();
        });
    }

    @Test
    public void pagesThroughTheDaysWithTheirStatusAndAverage() throws Exception {
        start("email", RAVI);
        open("Attendance");
        waitForPage("12 ");
        List<String> newest = List.of(
                "12 Nov Not Available IN: 09:00:00 OUT: - TOTAL: - |white text",
                "11 Nov Present IN: 09:00:00 OUT: 17:00:00 TOTAL: 08:00:00 |green",
                "10 Nov Half Day IN: 10:00:00 OUT: 15:00:00 TOTAL: 05:00:00 |blue",
                "09 Nov Present IN: 09:30:00 OUT: 18:00:00 TOTAL: 08:30:00 |green",
                "08 Nov Weekly Off IN: - OUT: - TOTAL: - |colorHint",
                "07 Nov Weekly Off IN: - OUT: - TOTAL: - |colorHint",
                "06 Nov Present IN: 09:00:00 OUT: 18:00:00 TOTAL: 09:00:00 |green");
        assertEquals(newest, rows());
        assertEquals("07:37:30", text(R.id.tvCount));
        View previous = activity.findViewById(R.id.btnPrevious), next = activity.findViewById(R.id.btnNext);
        assertTrue(previous.isEnabled());
        assertFalse(next.isEnabled());

        previous.performClick();
        waitForPage("05 ");
        assertEquals(List.of(
                "05 Nov Absent IN: 09:00:00 OUT: 12:00:00 TOTAL: 03:00:00 |red",
                "04 Nov Absent IN: - OUT: - TOTAL: - |red",
                "03 Nov Half Day IN: 09:00:00 OUT: 14:00:00 TOTAL: 05:00:00 |blue",
                "02 Nov Present IN: 09:00:00 OUT: 18:30:00 TOTAL: 09:30:00 |green"), rows());
        assertEquals("05:50:00", text(R.id.tvCount));
        assertFalse(previous.isEnabled());
        assertTrue(next.isEnabled());

        next.performClick();
        waitForPage("12 ");
        assertEquals(newest, rows());
        assertTrue(previous.isEnabled());
        assertFalse(next.isEnabled());
    }

    @Test
    public void anAnswerThatIsNotJsonOrNoAnswerShowsInASnackbar() throws Exception {
        start("email", "nobody@northwind.example");
        open("Attendance");
        waitForSnackbar("No such user: nobody@northwind.example\n");
        server.stop();
        open("Attendance");
        waitForSnackbar("Connection Problem, Please check your connection.");
    }

    @Test
    public void turningTheScreenWhileLoadingLoadsAgain() throws Exception {
        start("email", "nobody@northwind.example");
        turnScreenWhileLoading(() -> open("Attendance"));
        waitForSnackbar("No such user: nobody@northwind.example\n");
    }
}
