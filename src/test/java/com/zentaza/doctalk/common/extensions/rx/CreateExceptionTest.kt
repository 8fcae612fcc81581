package com.zentaza.doctalk.common.extensions.rx

import com.google.firebase.database.DatabaseError
import com.zentaza.doctalk.common.exceptions.FirebaseExpiredTokenException
import com.zentaza.doctalk.common.exceptions.FirebaseGeneralException
import com.zentaza.doctalk.common.exceptions.FirebaseInvalidTokenException
import com.zentaza.doctalk.common.exceptions.FirebaseNetworkErrorException
import com.zentaza.doctalk.common.exceptions.FirebasePermissionDeniedException
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test

class CreateExceptionTest {

    private val callerTrace = arrayOf(StackTraceElement("NotesFbDao", "getTextNotes", "NotesFbDao.kt", 24))

    @Test
    fun mapsEachDatabaseErrorCodeOntoItsException() {
        val expected = mapOf(
                DatabaseError.EXPIRED_TOKEN to FirebaseExpiredTokenException::class.java,
                DatabaseError.INVALID_TOKEN to FirebaseInvalidTokenException::class.java,
                DatabaseError.NETWORK_ERROR to FirebaseNetworkErrorException::class.java,
                DatabaseError.PERMISSION_DENIED to FirebasePermissionDeniedException::class.java,
                -2 to FirebaseGeneralException::class.java)

        expected.forEach { (code, type) ->
            val error = DatabaseError.fromCode(code)
            val exception = error.createException(callerTrace, "/doctorTypedNotes/d1/p1")
            assertEquals(type, exception.javaClass)
            assertEquals("${error.message} at /doctorTypedNotes/d1/p1", exception.message)
            assertArrayEquals(callerTrace, exception.stackTrace)
            // the plain form gives the same
            assertEquals(type, createException(error, callerTrace, "/x").javaClass)
        }
    }
}
