/*
 * Parameterless request passed through AuthRepository to AuthService to ask for an access token.
 */
package com.zentaza.doctalk.app.doctor.repos.auth

import com.zentaza.doctalk.common.core.Action

class GetAccessTokenAction : Action()
