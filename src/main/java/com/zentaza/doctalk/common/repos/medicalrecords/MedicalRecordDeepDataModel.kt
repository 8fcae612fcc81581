/*
 * Bundles a record's shallow model with its lists of vitals, symptoms, diagnoses, instructions,
 * tests and prescriptions.
 */
package com.zentaza.doctalk.common.repos.medicalrecords

/**
 * Every property has a default, so a no-argument instance has a default shallow model and all
 * lists empty.
 */
data class MedicalRecordDeepDataModel(
        val shallowDataModel: MedicalRecordShallowDataModel = MedicalRecordShallowDataModel(),
        val vitals: List<Vital> = listOf(),
        val symptoms: List<Symptom> = listOf(),
        val diagnoses: List<Diagnosis> =  listOf(),
        val instructions: List<Instruction> = listOf(),
        val tests: List<Test> = listOf(),
        val prescriptions: List<MedicalRecordPrescription> = listOf()

)
