/*
 * Shows each QuestionnaireQuestion as a row holding its question text and the answer the user
 * selected. getView reuses recycled rows through a ViewHolder kept in the view's tag.
 */
package com.soltenix.ameendistribution.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.data.QuestionnaireQuestion;

import java.util.ArrayList;

public class QuestionnaireQuestionsListAdapter extends BaseAdapter {

    /**
     * Stored by reference from the constructor. getCount and getItem read it directly.
     */
    ArrayList<QuestionnaireQuestion> questionsList;
    LayoutInflater inflater;
    Context context;

    public QuestionnaireQuestionsListAdapter(Context context,ArrayList<QuestionnaireQuestion> Questions) {
        this.context=context;
        questionsList =Questions;
        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return questionsList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the question object itself, so click handlers can fetch it through the adapter.
        return questionsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    static class ViewHolder {
        TextView tvQuestionText;
        TextView tvAnswerText;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        QuestionnaireQuestionsListAdapter.ViewHolder holder=null;
        if (convertView==null) {
            convertView = inflater.inflate(R.layout.question_list_row, null);
            holder= new QuestionnaireQuestionsListAdapter.ViewHolder();
            holder.tvQuestionText =(TextView) convertView.findViewById(R.id.tvQuestionText);
            holder.tvAnswerText =(TextView) convertView.findViewById(R.id.tvAnswerText);
            convertView.setTag(holder);
        }
        else {
            // Reusing the tagged holder skips the findViewById lookups on recycled rows.
            holder=(QuestionnaireQuestionsListAdapter.ViewHolder)convertView.getTag();
        }
        // Both texts are set on every call, so a recycled row never keeps the previous question's
        // answer.
        holder.tvQuestionText.setText(questionsList.get(position).Text);
        holder.tvAnswerText.setText(questionsList.get(position).UserSelectedAnswer);

        return convertView;
    }
}
