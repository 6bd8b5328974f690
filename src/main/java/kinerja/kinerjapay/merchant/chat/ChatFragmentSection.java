/*
 * Turns one chat message, held as a delimited string, into a vertical stack of text views, one per
 * section. The host hands over the raw string through setChatData, and the saved-state bundle
 * carries it across recreation. onCreateView clears the container, splits the string into sections
 * and fields, and shows each usable section's second field as HTML in gold 16sp text, with a
 * divider background on sections after the first.
 */
package kinerja.kinerjapay.merchant.chat;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import kinerja.kinerjapay.merchant.Base;
import kinerja.kinerjapay.merchant.R;

public class ChatFragmentSection extends Fragment {
    /**
     * Supplies DPI2Pixel, which turns the dp padding values below into pixels for the current
     * screen.
     */
    private Base base = new Base();
    public String chat_data;

    /**
     * Bundle key for the raw chat string in saved state.
     */
    public static final String ARG_CHAT_CONTENT = "chat-content";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment the system recreates (after a rotation, say) gets its chat data back.
        if (savedInstanceState != null) {
            chat_data = savedInstanceState.getString(ARG_CHAT_CONTENT);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ARG_CHAT_CONTENT, chat_data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // viewId grows only for rendered sections, so ids run 1, 2, 3 with no gaps even when some
        // sections are skipped.
        int i,
                viewId = 0;
        View rootView = inflater.inflate(R.layout.fragment_chat_section, container, false);
        LinearLayout mActChatSection = (LinearLayout) rootView.findViewById(R.id.actChatSection);

            // Clearing first leaves only the parsed sections in the container.
            mActChatSection.removeAllViews();
            // Sections are separated by '|', each section holds fields separated by '~'
            String[] chat_section_explode = chat_data.split("\\|");

            // split drops trailing empty sections.
            if(chat_section_explode.length > 0) {
                for (i = 0; i < chat_section_explode.length; i++) {
                    String[] c_s_explode = chat_section_explode[i].split("\\~");
                    // A section needs at least two fields, since only index 1 is shown; in
                    // "a~b|c", "c" is skipped and only "b" appears.
                    if (c_s_explode.length < 2) {
                        continue;
                    }

                    TextView sectionText = new TextView(rootView.getContext());
                    viewId++;
                    sectionText.setId(viewId);
                    LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                    // The divider test uses the raw split index, not the rendered count: in
                    // "x|a~b", "x" is skipped yet "a~b" at index 1 still gets a divider.
                    if (i > 0) {
                        sectionText.setBackgroundResource(R.drawable.chat_message_divider);
                        sectionText.setPadding(
                                base.DPI2Pixel(getActivity(), 5),
                                base.DPI2Pixel(getActivity(), 5),
                                base.DPI2Pixel(getActivity(), 5),
                                base.DPI2Pixel(getActivity(), 5)
                        );
                    }else if (i == 0) {
                        // The first section drops its top padding so it sits flush with the
                        // container's top edge.
                        sectionText.setPadding(
                                base.DPI2Pixel(getActivity(), 5),
                                base.DPI2Pixel(getActivity(), 0),
                                base.DPI2Pixel(getActivity(), 5),
                                base.DPI2Pixel(getActivity(), 5)
                        );
                    }

                    sectionText.setLayoutParams(layoutParams1);
                    // ARGB value with full alpha.
                    sectionText.setTextColor(0xFFF0BF00);
                    sectionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    // Field 0 is never displayed and fields after index 1 are ignored; field 1 is
                    // rendered as HTML markup.
                    sectionText.setText(Html.fromHtml(c_s_explode[1]));

                    mActChatSection.addView(sectionText);
                }
            }

        return rootView;
    }

    /**
     * Must be called before onCreateView first runs, because a null chat_data makes split throw.
     * The data is kept in the saved state for a recreated fragment.
     */
    public void setChatData(String chat_data){
        this.chat_data = chat_data;
    }
}
