/*
 * Extension helpers turn a FirebaseBranch into a Realtime Database child reference and a
 * FirestoreCollection into a Firestore collection reference, using each enum's simpleName as the
 * path.
 */
package com.zentaza.doctalk.common.firebase

import com.google.firebase.database.DatabaseReference
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.FirebaseFirestore

fun FirebaseBranch.databaseRef(databaseReference: DatabaseReference): DatabaseReference =
    databaseReference.child(this.simpleName)

fun FirestoreCollection.collectionRef(firestore: FirebaseFirestore): CollectionReference =
    firestore.collection(this.simpleName)
