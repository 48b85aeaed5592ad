{
  "0101": [
    {
      "stormID": "AL012029",
      "name": "Hurricane Alma",
      "year": 2029,
      "sust": 92,
      "place": "Key West, FL"
    }
  ],
  "0815": [
    {
      "stormID": "AL042028",
      "name": "Hurricane Dario",
      "year": 2028,
      "sust": 120,
      "place": "Galveston, TX"
    },
    {
      "stormID": "AL052027",
      "name": "Tropical Storm Elsa",
      "year": 2027,
      "sust": 50,
      "place": "Mobile, AL"
    }
  ],
  "0910": [
    {
      "stormID": "AL092026",
      "name": "Hurricane Ines",
      "year": 2026,
      "sust": 145,
      "place": "Naples, FL"
    }
  ]
}
