/*
 * Lists questions, each row showing a title and a Spinner of that question's options, and
 * remembers the answer picked for each question. getView fills a row from titulos and opciones at
 * the same index and restores the saved answer from elegidas. It then installs a listener that
 * writes new picks back into elegidas.
 */
package com.talvetor.hangapp.mAdapter;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.talvetor.hangapp.R;

import java.util.ArrayList;

public class QuestionsAdapter extends BaseAdapter {

    private Context context;
    /**
     * opciones is read at the same index as titulos, but the row count comes from titulos alone,
     * so opciones needs at least as many entries.
     */
    private ArrayList<String> titulos;
    private ArrayList<String[]> opciones;
    private LayoutInflater inflater;
    /**
     * These fields hold only the views and spinner adapter of the most recently bound row, and
     * each getView call overwrites them.
     */
    private Spinner respuestas;
    private ArrayAdapter<String> adapterSpinner;
    private TextView titulo;
    /**
     * The answer chosen for each question, by position, so a rebound row shows it again.
     */
    private SparseIntArray elegidas = new SparseIntArray();

    public QuestionsAdapter(Context context, ArrayList<String> titulos, ArrayList<String[]> opciones) {
        this.context = context;
        this.titulos = titulos;
        this.opciones = opciones;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return titulos.size();
    }

    @Override
    public Object getItem(int i) {
        return titulos.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are simply positions.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // Recycled rows are reused, but a new spinner adapter is built on every bind, and the
        // question's chosen answer is selected again.
        if (view == null) {
            view = inflater.inflate(R.layout.item_preguntas, viewGroup, false);

        }

        titulo = (TextView) view.findViewById(R.id.pregunta_item);
        respuestas = (Spinner) view.findViewById(R.id.opciones_item);

        titulo.setText(titulos.get(i));
        adapterSpinner = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, opciones.get(i));
        respuestas.setAdapter(adapterSpinner);
        // SparseIntArray.get returns 0 for a question that was never answered, so such a question
        // shows its first option.
        respuestas.setSelection(elegidas.get(i));
        // The position is copied into a final local so the anonymous listener stores the pick
        // under this question.
        final int pregunta = i;
        respuestas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View v, int position, long id) {
                elegidas.put(pregunta, position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        return view;
    }
}
