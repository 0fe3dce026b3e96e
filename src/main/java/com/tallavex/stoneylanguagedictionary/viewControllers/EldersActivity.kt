/*
 * Shows the elders screen by loading its layout, with no further setup or behavior in code.
 */
package com.tallavex.stoneylanguagedictionary.viewControllers

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.tallavex.stoneylanguagedictionary.R

class EldersActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_elders)
    }
}
