/*
 * Runs the signed-out part of the app as a Compose navigation graph that starts at "welcome" and
 * moves through login, registration, email verification and password reset. Each screen receives
 * the same AuthManager and signals its outcome through callbacks, which this graph turns into
 * route changes. Emails and reset tokens travel between screens inside the route path. After a
 * password reset succeeds, the stack returns to "welcome", so the user begins again from the first
 * screen.
 */
package com.prilatix.bjjcoach.features.auth

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.prilatix.bjjcoach.managers.AuthManager

@Composable
fun AuthFlow(
    auth: AuthManager,
    modifier: Modifier = Modifier
) {
    // rememberNavController keeps this controller and its back stack across recompositions, so
    // every callback below acts on the same stack.
    val nav = rememberNavController()

    // "welcome" is the root of the stack and the fixed point that the reset flow pops back to.
    NavHost(navController = nav, startDestination = "welcome", modifier = modifier) {

        composable("welcome") {
            WelcomeScreen(
                onNavigateToLogin = { nav.navigate("login") },
                onNavigateToRegister = { nav.navigate("register") }
            )
        }

        composable("login") {
            LoginScreen(
                auth = auth,
                onBack = { nav.popBackStack() },
                onForgotPassword = { nav.navigate("forgot") }
            )
        }

        composable("register") {
            RegisterScreen(
                auth = auth,
                onBack = { nav.popBackStack() },
                onNeedsVerification = { email -> nav.navigate("verify_pending/$email") }
            )
        }

        composable(
            route = "verify_pending/{email}",
            arguments = listOf(navArgument("email") { type = NavType.StringType })
        ) { back ->
            val email = back.arguments?.getString("email") ?: ""
            VerificationPendingScreen(
                authManager = auth,
                email = email,
                onBack = { nav.popBackStack() }
            )
        }

        composable("forgot") {
            ForgotPasswordScreen(
                authManager = auth,
                onBack = { nav.popBackStack() },
                onCodeSent = { email -> nav.navigate("otp/$email") }
            )
        }

        composable(
            route = "otp/{email}",
            arguments = listOf(navArgument("email") { type = NavType.StringType })
        ) { back ->
            val email = back.arguments?.getString("email") ?: ""
            OtpVerificationScreen(
                authManager = auth,
                email = email,
                onBack = { nav.popBackStack() },
                onOtpVerified = { token ->
                    // Drop the forgot/otp screens, keeping "welcome" on the back stack
                    nav.navigate("set_password/$token") {
                        // If the stack is welcome, login, forgot, otp, it becomes welcome,
                        // set_password, which also removes login.
                        popUpTo("welcome") { inclusive = false }
                    }
                }
            )
        }

        composable(
            route = "set_password/{token}",
            arguments = listOf(navArgument("token") { type = NavType.StringType })
        ) { back ->
            val token = back.arguments?.getString("token") ?: ""
            SetNewPasswordScreen(
                authManager = auth,
                token = token,
                onBack = { nav.popBackStack() },
                onPasswordSet = {
                    nav.popBackStack("welcome", inclusive = false)
                }
            )
        }
    }
}
