/*
 * Signs a user in: once both fields pass an emptiness check, the credentials are posted to the
 * login endpoint. On success the typed name, the password and the returned user object are stored
 * in Hawk, and MapActivity starts as the root of a new task; any failure only shows a toast. The
 * stored user key is what SplashActivity later checks to skip this screen.
 */
package com.ixvivan

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.orhanobut.hawk.Hawk
import com.ixvivan.rest.LoginBody
import com.ixvivan.rest.ResponseUser
import com.ixvivan.rest.STApi

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SigninActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signin)
        val name = findViewById<EditText>(R.id.name)
        val password = findViewById<EditText>(R.id.password)
        val btnSignin = findViewById<Button>(R.id.btn_signin)
        btnSignin.setOnClickListener(object:View.OnClickListener{
            override fun onClick(view: View?) {
               // Fields are checked in order and the text is not trimmed, so spaces alone pass.
               if ( name.text.toString().length == 0){
                   Toast.makeText(applicationContext,"Enter Username",Toast.LENGTH_SHORT).show()
               }
               else if(password.text.toString().length == 0){
                   Toast.makeText(applicationContext,"Enter Password",Toast.LENGTH_SHORT).show()
               }
               else{
                   STApi.API.login(LoginBody(name.text.toString(),password.text.toString()))
                       .enqueue(object :Callback<ResponseUser>{
                           // Network errors and rejected credentials give the same message.
                           override fun onFailure(call: Call<ResponseUser>, t: Throwable) {
                               Toast.makeText(applicationContext,"Login Failed",Toast.LENGTH_SHORT).show()
                           }

                           override fun onResponse(call: Call<ResponseUser>, response: Response<ResponseUser>) {
                               // Only a 2xx status counts as success; the body is stored without
                               // being checked.
                               if(response.isSuccessful){
                                   Hawk.put("user_name",name.text.toString())
                                   Hawk.put("password",password.text.toString())

                                   Hawk.put("user",response.body())

                                   Toast.makeText(applicationContext,"Login Successful",Toast.LENGTH_SHORT).show()
                                   var intent = Intent(applicationContext,MapActivity::class.java)
                                   // Clearing the task removes this screen and anything under it,
                                   // so Back does not return to sign-in.
                                   intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                                   startActivity(intent)

                               }
                               else{
                                   Toast.makeText(applicationContext,"Login Failed",Toast.LENGTH_SHORT).show()

                               }

                           }

                       })

               }
            }

        })
    }

    /**
     * Opens SignupActivity above this screen, which stays on the back stack.
     */
    fun goRegister(v:View){
        startActivity(Intent(this, SignupActivity::class.java))
    }
}
