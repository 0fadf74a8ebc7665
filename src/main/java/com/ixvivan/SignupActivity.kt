/*
 * Registers a new account: onRegister copies seven text fields into a UserBody and posts it to the
 * register endpoint only when none is empty. A successful reply tells the user to wait for admin
 * approval and restarts the task at SigninActivity; nothing is stored locally. A rejected reply
 * becomes one toast, which lists the server's validation messages when the error body can be
 * parsed.
 */
package com.ixvivan

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.ixvivan.rest.STApi
import com.ixvivan.rest.UserBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SignupActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signup)
        setSupportActionBar(findViewById<Toolbar>(R.id.my_toolbar))

    }

    /**
     * Takes a View parameter so it can serve as a click handler; the view itself is unused.
     */
    fun onRegister(view: View) {
            val body = UserBody().apply {
                this.firstName = findViewById<EditText>(R.id.firstname).text.toString()
                this.middleName = findViewById<EditText>(R.id.middlename).text.toString()
                this.lastName = findViewById<EditText>(R.id.lastname).text.toString()
                this.userName = findViewById<EditText>(R.id.username).text.toString()
                this.password = findViewById<EditText>(R.id.password).text.toString()
                this.phoneNo = findViewById<EditText>(R.id.phone).text.toString()
                this.email = findViewById<EditText>(R.id.email).text.toString()
            }
            // Every field is required; the text is not trimmed, so whitespace counts as filled.
            if (body.firstName.isNotEmpty() &&
                body.middleName.isNotEmpty() &&
                body.lastName.isNotEmpty() &&
                body.userName.isNotEmpty() &&
                body.password.isNotEmpty() &&
                body.phoneNo.isNotEmpty() &&
                body.email.isNotEmpty()
            ) {
                // The UserBody type parameter means the reply is parsed into the same shape as the
                // request.
                STApi.API.register(body)
                    .enqueue(object : Callback<UserBody> {
                        // Transport failures arrive here, not HTTP error statuses.
                        override fun onFailure(call: Call<UserBody>, t: Throwable) {
                            Toast.makeText(
                                applicationContext,
                                "Registration Failed/Network Disconnected",
                                Toast.LENGTH_SHORT
                            ).show()
                        }

                        override fun onResponse(
                            call: Call<UserBody>,
                            response: Response<UserBody>
                        ) {

                            if (response.isSuccessful) {
                                Toast.makeText(applicationContext, "Registration Successful: Please contact your admin for approval." , Toast.LENGTH_LONG).show()
                                val intent = Intent(this@SignupActivity, SigninActivity::class.java)
                                // A new task with a cleared stack means Back cannot return to the
                                // form.
                                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                                startActivity(intent)
                            } else {

                                val errorList = mutableListOf<String>()

                                try{
                                    // A missing error body makes !! throw, which the catch below
                                    // absorbs like any parse failure, leaving the toast without
                                    // details.
                                    val errors = STApi.toErrorObject(response.errorBody()!!)

                                    errors.errors.forEach {
                                        // Each entry's messages are comma-joined, then the entries
                                        // are joined again, so values [a, b] and [c] end as a,b,c.
                                        errorList.add(it.value.joinToString(","))
                                    }
                                }catch (ex: Exception){
                                    // an unreadable error body leaves the message without details
                                }

                                Toast.makeText(
                                    applicationContext,
                                    "Registration Failed/Network Disconnected: ${errorList.joinToString(",")}", Toast.LENGTH_LONG

                                ).show()
                            }
                        }
                    })
            }
            else {
                // Nothing is sent until all fields are filled.
                Toast.makeText (this, "Fill The Above Requirements", Toast.LENGTH_SHORT).show()
            }

        }

}
