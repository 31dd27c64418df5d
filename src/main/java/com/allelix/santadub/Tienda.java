/*
 * Store screen that shows the price of each of the three products and starts a purchase when the
 * matching button is pressed, handing both jobs to In_InappManager. Prices are looked up by
 * literal ids equal to VariablesGlobales.COMPRA_NOADS, COMPRA_RECURSOS and COMPRA_FULL, while
 * purchases use the constants, so changing an id means changing both places.
 */
package com.allelix.santadub;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class Tienda extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tienda);

        TextView TVnoads = findViewById(R.id.tv_noads);
        TextView TVrecursos = findViewById(R.id.tv_recursos);
        TextView TVfull = findViewById(R.id.tv_precio);

        // Prices are read once in onCreate; tv_precio holds the full product's price.
        TVnoads.setText(In_InappManager.getPrecio("com.allelix.santadub.noads",this));
        TVrecursos.setText(In_InappManager.getPrecio("com.allelix.santadub.resources",this));
        TVfull.setText(In_InappManager.getPrecio("com.allelix.santadub.full",this));



        findViewById(R.id.tienda_comprar_full).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                In_InappManager.comprar(Tienda.this,VariablesGlobales.COMPRA_FULL);

            }
        });

        findViewById(R.id.tienda_comprar_noads).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                In_InappManager.comprar(Tienda.this,VariablesGlobales.COMPRA_NOADS);

            }
        });

        findViewById(R.id.tienda_comprar_recursos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                In_InappManager.comprar(Tienda.this,VariablesGlobales.COMPRA_RECURSOS);

            }
        });


        findViewById(R.id.atras).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only finishes, returning to whichever screen opened the store, since Splash and
                // Preview both start Tienda without finishing themselves.
                finish();
            }
        });

    }

}
